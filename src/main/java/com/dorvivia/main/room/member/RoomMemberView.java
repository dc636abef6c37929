package com.dorvivia.main.room.member;

import com.dorvivia.base.mvp.view.ActivityHost;
import com.dorvivia.main.bean.BeanResultUserInfo;

/**
 * Host for a member's card: the member's uid, and the follow button's two states with a fans count.
 */
public interface RoomMemberView extends ActivityHost {

    void showUserInfo(BeanResultUserInfo data);

    void showFollowed(String memberUid, int fansCount);

    void showNotFollowed(String memberUid, int fansCount);

    String getMemberUid();

}
