package com.dorvivia.main.user.profile.info;

import com.dorvivia.base.mvp.view.ActivityHost;
import com.dorvivia.main.bean.BeanResultUserInfo;

/**
 * Host that shows a user's profile and whether the signed-in user follows them.
 */
public interface ProfileInfoView extends ActivityHost {

    String getProfileUid();

    void showUserInfo(BeanResultUserInfo data);

    void showFollowed(String memberUid, int fansCount);

    void showNotFollowed(String memberUid, int fansCount);
}
