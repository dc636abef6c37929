/*
 * Marker host for AvatarSettingPresenter that adds no methods to ActivityHost.
 */
package com.dorvivia.main.user.login.setting.avatar;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface AvatarSettingView extends ActivityHost {

}
