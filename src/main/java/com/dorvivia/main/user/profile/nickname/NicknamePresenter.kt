/*
 * Sends a nickname change to the account API and, on success, spreads it to the rest of the app.
 * The new value is posted as EventNicknameUpdate and written into the cached UserSession user, and
 * then the view is asked to close. Failures only hide the loading state, and a code failure also
 * shows errorMessage, so the screen stays open for another try.
 */
package com.dorvivia.main.user.profile.nickname

import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.AccountApi
import com.dorvivia.main.event.EventNicknameUpdate
import org.greenrobot.eventbus.EventBus

class NicknamePresenter : BasePresenter<ProfileNicknameView>() {

    fun updateNickname(nickname: String) {
        // The request body is a single-key map turned into a body by RequestBodies. The nickname
        // is sent exactly as passed, with no trimming or length check here.
        val map = HashMap<String, String>()
        map["nickname"] = nickname
        view?.showLoading(true)
        val requestBody = RequestBodies.toRequestBody(map)
        ApiFactory.create(AccountApi::class.java).updateNickname(requestBody)
                .enqueue(object : HttpCallback<Any>(true, true) {
                    // The event post and the session save run before the isViewGone check, so they
                    // take effect even if the screen closed while the request was in flight. If
                    // the session user's userInfo is null, that user is saved without the new
                    // nickname.
                    override fun onSuccess(any: Any?) {
                        EventBus.getDefault().post(EventNicknameUpdate.create(nickname))
                        val user = UserSession.getUser()
                        user.userInfo?.nickname = nickname
                        UserSession.save(user)

                        if (isViewGone()) {
                            return
                        }
                        view?.dismissLoading()
                        errorMessage?.let { ToastHelper.show(it) }
                        view?.close()
                    }

                    override fun onError(t: Throwable) {
                        if (isViewGone()) {
                            return
                        }
                        view?.dismissLoading()
                    }

                    // Of the failure paths, only this one shows errorMessage; error, empty body
                    // and network error just hide the loading state.
                    override fun onCodeFailure(code: String) {
                        if (isViewGone()) {
                            return
                        }
                        view?.dismissLoading()
                        errorMessage?.let { ToastHelper.show(it) }
                    }

                    override fun onBodyEmpty() {
                        if (isViewGone()) {
                            return
                        }
                        view?.dismissLoading()
                    }

                    override fun onNetworkError() {
                        if (isViewGone()) {
                            return
                        }
                        view?.dismissLoading()
                    }
                })
    }
}
