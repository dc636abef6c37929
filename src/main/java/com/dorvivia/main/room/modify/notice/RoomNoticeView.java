package com.dorvivia.main.room.modify.notice;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface RoomNoticeView extends ActivityHost {

    /**
     * Host that reports the id of the room whose notice is edited.
     */
    int getRoomId();
}
