package com.dorvivia.main.user.profile.info;

import com.dorvivia.base.mvp.view.ActivityHost;
import com.dorvivia.main.bean.BeanResultUserInfo;

/**
 * Host whose updates address profile entries by int position.
 */
public interface ProfileInfoView extends ActivityHost {

    String getProfileUid();

    void showUserInfo(BeanResultUserInfo data);

    void updateOption(String option, int position);

    void updateField(String value, int position);
}
