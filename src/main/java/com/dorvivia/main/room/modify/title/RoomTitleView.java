package com.dorvivia.main.room.modify.title;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface RoomTitleView extends ActivityHost {

    /**
     * Host that reports the id of the room whose title is edited.
     */
    int getRoomId();
}
