/*
 * Sends a new signature to the account API as a request body built from a one-entry map, showing
 * loading for the duration of the call. On success it posts EventSignatureUpdate, writes the value
 * into the cached UserSession user and closes the view. Every callback checks isViewGone before
 * touching the view, so a screen that has already finished is left alone.
 */
package com.dorvivia.main.user.profile.signature

import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.AccountApi
import com.dorvivia.main.event.EventSignatureUpdate
import org.greenrobot.eventbus.EventBus

class SignaturePresenter : BasePresenter<ProfileSignatureView>() {

    fun updateSignature(signature: String) {
        val params = HashMap<String, String>()
        params["signature"] = signature
        view?.showLoading(true)
        ApiFactory.create(AccountApi::class.java).updateSignature(RequestBodies.toRequestBody(params))
            .enqueue(object : HttpCallback<Any>(true, true) {
                override fun onSuccess(any: Any?) {
                    // The event and the session update run before the isViewGone check, so they
                    // take effect even if the screen closed while the request was in flight.
                    EventBus.getDefault().post(EventSignatureUpdate.create(signature))
                    val user = UserSession.getUser()
                    // If userInfo is null the saved user is unchanged and only the event carries
                    // the new value.
                    user.userInfo?.signature = signature
                    UserSession.save(user)
                    if (isViewGone()) return
                    view?.dismissLoading()
                    errorMessage?.let { ToastHelper.showToast(it) }
                    view?.close()
                }

                // Failure paths only dismiss loading and leave the screen open, so the user can
                // retry; only this one shows a message, and only when errorMessage is set.
                override fun onCodeFailure(code: String) {
                    if (isViewGone()) return
                    view?.dismissLoading()
                    errorMessage?.let { ToastHelper.showToast(it) }
                }

                override fun onError(t: Throwable) {
                    if (isViewGone()) return
                    view?.dismissLoading()
                }

                override fun onNetworkError() {
                    if (isViewGone()) return
                    view?.dismissLoading()
                }

                override fun onBodyEmpty() {
                    if (isViewGone()) return
                    view?.dismissLoading()
                }

            })
    }
}
