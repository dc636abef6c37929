/*
 * Presenter with no members of its own, bound to an InviteCodeView.
 */
package com.dorvivia.main.invite.code;

import com.dorvivia.base.presenter.BasePresenter;

public final class InviteCodePresenter extends BasePresenter<InviteCodeView> {
}
