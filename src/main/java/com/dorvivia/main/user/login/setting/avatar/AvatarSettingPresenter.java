/*
 * Empty presenter bound to AvatarSettingView; all behaviour comes from BasePresenter.
 */
package com.dorvivia.main.user.login.setting.avatar;

import com.dorvivia.base.presenter.BasePresenter;

public final class AvatarSettingPresenter extends BasePresenter<AvatarSettingView> {
}
