package com.dorvivia.main.room.modify.notice;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface RoomNoticeView extends ActivityHost {

    /**
     * Host that reports the current notice length as an int.
     */
    int getNoticeLength();
}
