/*
 * Empty presenter bound to AccountView; all behaviour comes from BasePresenter.
 */
package com.dorvivia.main.settings.account;

import com.dorvivia.base.presenter.BasePresenter;

public final class AccountPresenter extends BasePresenter<AccountView> {
}
