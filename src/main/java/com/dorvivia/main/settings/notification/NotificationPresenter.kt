/*
 * Reads and saves the user's push notification setting on the server. Each method shows loading on
 * the view, creates a call from MiscApi, registers it with trackCall and enqueues it. Every
 * callback first returns if the view is gone, then dismisses loading. On success both methods
 * store the value in PushSettings before passing it to the view, so the cached flag and the switch
 * image agree. Errors and code failures show errorMessage as a toast when present, while empty
 * bodies and network errors only dismiss loading.
 */
package com.dorvivia.main.settings.notification

import com.dorvivia.base.PushSettings
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.main.MiscApi
import com.dorvivia.main.bean.BeanNotificationStatus

class NotificationPresenter : BasePresenter<NotificationSettingsView>() {

    fun viewOf(): NotificationSettingsView? {
        return view
    }

    fun isDetached(): Boolean {
        return isViewGone()
    }

    fun fetchNotificationStatus() {
        // This showLoading is paired with dismissLoading in whichever callback fires, unless the
        // view is gone by then.
        view?.showLoading(true)

        val call = ApiFactory
                .create(MiscApi::class.java)
                .getUserNotificationSettings(UserSession.getUser().uid)
        trackCall(call)

        call.enqueue(object : HttpCallback<BeanNotificationStatus>(true, true) {
            override fun onSuccess(t: BeanNotificationStatus?) {
                // Callbacks can arrive after the screen closes, so this check stops them from
                // touching a detached view or writing the cached setting.
                if (isDetached()) return

                viewOf()?.dismissLoading()
                // treated as on when no status comes back
                val enabled = if (t != null) t.isOpen else true
                PushSettings.setPushEnabled(enabled)
                viewOf()?.setPushEnabled(enabled)
            }

            override fun onError(t: Throwable) {
                if (isDetached()) return

                viewOf()?.dismissLoading()
                errorMessage?.let { ToastHelper.showToast(it) }
            }

            override fun onCodeFailure(code: String) {
                if (isDetached()) return

                viewOf()?.dismissLoading()
                errorMessage?.let { ToastHelper.showToast(it) }
            }

            override fun onBodyEmpty() {
                if (isDetached()) return

                viewOf()?.dismissLoading()
            }

            override fun onNetworkError() {
                if (isDetached()) return

                viewOf()?.dismissLoading()
            }
        })
    }

    fun updateNotificationStatus(enabled: Boolean) {
        view?.showLoading(true)

        // For example, turning notifications on sends notification 0; RequestBodies turns the map
        // into the request body.
        val params = HashMap<String, Any>()
        // the server takes 0 for on and 1 for off
        params["notification"] = if (enabled) 0 else 1
        val body = RequestBodies.toRequestBody(params)
        val call = ApiFactory
                .create(MiscApi::class.java)
                .saveNotificationSettings(body)
        trackCall(call)

        call.enqueue(object : HttpCallback<Any>(true, true) {
            override fun onSuccess(t: Any?) {
                if (isDetached()) return

                viewOf()?.dismissLoading()
                // The enabled value captured by this call, not the response body, is what gets
                // stored; the body is ignored.
                PushSettings.setPushEnabled(enabled)
                viewOf()?.onNotificationSaved(enabled)
            }

            override fun onError(t: Throwable) {
                if (isDetached()) return

                viewOf()?.dismissLoading()
                errorMessage?.let { ToastHelper.showToast(it) }
            }

            override fun onCodeFailure(code: String) {
                if (isDetached()) return

                viewOf()?.dismissLoading()
                errorMessage?.let { ToastHelper.showToast(it) }
            }

            override fun onBodyEmpty() {
                if (isDetached()) return

                viewOf()?.dismissLoading()
            }

            override fun onNetworkError() {
                if (isDetached()) return

                viewOf()?.dismissLoading()
            }
        })
    }
}
