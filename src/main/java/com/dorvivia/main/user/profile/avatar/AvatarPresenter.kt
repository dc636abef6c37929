/*
 * Sends a new avatar URL to the account API. On success it writes the URL into the stored user,
 * posts EventAvatarUpdate on the default EventBus and closes the view. The loading shown at the
 * start is dismissed on every outcome, but only while the view is still present; error and code
 * failures also show the server message or a fallback string.
 */
package com.dorvivia.main.user.profile.avatar

import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.main.AccountApi
import com.dorvivia.main.event.EventAvatarUpdate
import com.shierke.shangzuo.R
import org.greenrobot.eventbus.EventBus

class AvatarPresenter : BasePresenter<ProfileAvatarView>() {

    fun uploadAvatar(url: String) {
        view?.showLoading(true)
        // The request body is a one-entry map, for example {"photo": url}.
        val params = HashMap<String, String>()
        params["photo"] = url
        val requestBody = RequestBodies.toRequestBody(params)
        val call = ApiFactory.create(AccountApi::class.java).updatePhoto(requestBody)
        trackCall(call)
        call.enqueue(object: HttpCallback<Any>(true, true) {
            override fun onSuccess(response: Any?) {
                val user = UserSession.getUser()
                val userInfo = user.userInfo
                // With a null userInfo the photo is not set, yet the user is still saved and the
                // event still posted.
                userInfo?.photo = url
                UserSession.save(user)
                // The store update and the event come before the view check, so they take effect
                // even when the screen is gone.
                EventBus.getDefault().post(EventAvatarUpdate.create(url))
                if (isViewGone()) return
                view?.apply {
                    dismissLoading()
                    close()
                }
            }

            override fun onBodyEmpty() {
                if (isViewGone()) return
                view?.apply {
                    dismissLoading()
                }
            }

            override fun onNetworkError() {
                if (isViewGone()) return
                view?.apply {
                    dismissLoading()
                }
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) return
                view?.apply {
                    dismissLoading()
                }
                // Prefers the callback's errorMessage; when it is null, the generic failure string
                // is shown.
                errorMessage?.let { msg ->
                    ToastHelper.show(msg)
                } ?: kotlin.run {
                    ToastHelper.show(R.string.user_image_modify_failure)
                }
            }

            override fun onCodeFailure(code: String) {
                // Same handling as onError; onBodyEmpty and onNetworkError only dismiss loading
                // and show no toast.
                if (isViewGone()) return
                view?.apply {
                    dismissLoading()
                }
                errorMessage?.let { msg ->
                    ToastHelper.show(msg)
                } ?: kotlin.run {
                    ToastHelper.show(R.string.user_image_modify_failure)
                }
            }
        })

    }
}
