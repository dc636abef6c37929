/*
 * Host type with an empty body, adding nothing to ActivityHost.
 */
package com.dorvivia.main.user.login.setting.nickname;

import com.dorvivia.base.mvp.view.ActivityHost;

public interface NicknameSettingView extends ActivityHost {

}
