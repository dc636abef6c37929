package com.dorvivia.main.room.apply.list;

import com.dorvivia.base.mvp.view.PagedListView;
import com.dorvivia.main.bean.BeanInviteUserInfo;

public interface RoomApplyListView extends PagedListView<BeanInviteUserInfo> {

    /**
     * Boxed Integer, so callers should allow a null room id.
     */
    Integer getRoomId();
}
