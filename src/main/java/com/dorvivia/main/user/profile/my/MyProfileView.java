/*
 * Host that is handed a BeanResultUserInfo to display through showUserInfo.
 */
package com.dorvivia.main.user.profile.my;

import com.dorvivia.base.mvp.view.ActivityHost;
import com.dorvivia.main.bean.BeanResultUserInfo;

public interface MyProfileView extends ActivityHost {

    void showUserInfo(BeanResultUserInfo result);
}
