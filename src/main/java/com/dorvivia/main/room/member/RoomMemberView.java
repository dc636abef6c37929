package com.dorvivia.main.room.member;

import com.dorvivia.base.mvp.view.ActivityHost;
import com.dorvivia.main.bean.BeanResultUserInfo;

/**
 * Host for member details; getRoomId returns a String while the update methods take int ids.
 */
public interface RoomMemberView extends ActivityHost {

    void showUserInfo(BeanResultUserInfo data);

    void updateRole(String role, int roomId);

    void updateMicState(String value, int roomId);

    String getRoomId();

}
