/*
 * Empty presenter bound to LoginEntryView; all behaviour comes from BasePresenter.
 */
package com.dorvivia.main.user.login.entry;

import com.dorvivia.base.presenter.BasePresenter;

public final class LoginEntryPresenter extends BasePresenter<LoginEntryView> {
}
