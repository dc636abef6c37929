package com.dorvivia.main.room.apply.list;

import com.dorvivia.base.mvp.view.ListView2;
import com.dorvivia.main.bean.BeanInviteUserInfo;

public interface RoomApplyListView extends ListView2<BeanInviteUserInfo> {

    /**
     * Boxed Integer, so callers should allow a null room id.
     */
    Integer getRoomId();
}
