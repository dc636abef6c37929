/*
 * Sends a phone invitation and loads a count for the invite screen, both as enqueued InviteApi
 * calls. Each call is registered with trackCall before it is enqueued. Every callback first checks
 * isViewGone, so a result that arrives after the view is gone changes nothing. sendInvite reports
 * success by passing its own arguments to showInvite. loadInviteCount shows loading itself and
 * reports failures through showError as well as a toast.
 */
package com.dorvivia.main.invite.phone

import com.dorvivia.base.AppContext
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.InviteApi
import com.shierke.shangzuo.R

class InvitePhonePresenter : BasePresenter<InvitePhoneView>() {
  /**
   * This method never shows a loading indicator itself, yet every outcome calls dismissLoading.
   */
  fun sendInvite(regionCode: String, phoneNumber: String) {
    val params: MutableMap<String, String> = HashMap()
    params["account"] = phoneNumber
    val user = UserSession.getUser()
    // A user with no uid is still sent, with an empty fromUid rather than a missing key.
    params["fromUid"] = user.uid ?: ""
    params["region"] = regionCode
    val body = RequestBodies.toRequestBody(params)
    val call = ApiFactory.create(InviteApi::class.java).insert(body)
    trackCall(call)
    call.enqueue(object : HttpCallback<Any?>(true, true) {
      override fun onSuccess(result: Any?) {
        if (isViewGone()) return
        view?.dismissLoading()
        // The response body is ignored, and the dialog data comes from the original arguments.
        view?.showInvite(regionCode, phoneNumber)
      }

      override fun onError(t: Throwable) {
        if (isViewGone()) return
        view?.dismissLoading()
        errorMessage?.let { ToastHelper.show(it) }
      }

      // An empty body and a network error only dismiss loading, with no message, unlike onError
      // and onCodeFailure, which toast errorMessage when it is non-null.
      override fun onBodyEmpty() {
        if (isViewGone()) return
        view?.dismissLoading()
      }

      override fun onCodeFailure(code: String) {
        if (isViewGone()) return
        view?.dismissLoading()
        errorMessage?.let { ToastHelper.show(it) }
      }

      override fun onNetworkError() {
        if (isViewGone()) return
        view?.dismissLoading()
      }
    })
  }

  fun loadInviteCount() {
    view?.showLoading(true)
    val call = ApiFactory.create(InviteApi::class.java).getUseCount()
    trackCall(call)
    call.enqueue(object : HttpCallback<Int?>(true, true) {
      override fun onSuccess(result: Int?) {
        if (isViewGone()) return
        view?.dismissLoading()
        // A null count is passed through unchanged, so showCount must accept null.
        view?.showCount(result)
      }

      override fun onError(t: Throwable) {
        if (isViewGone()) return
        view?.dismissLoading()
        errorMessage?.let { ToastHelper.show(it) }
        // showError receives errorMessage even when it is null, while the toast above is skipped
        // in that case.
        view?.showError(errorMessage)
      }

      override fun onCodeFailure(code: String) {
        if (isViewGone()) return
        view?.dismissLoading()
        errorMessage?.let { ToastHelper.show(it) }
        view?.showError(errorMessage)
      }

      override fun onBodyEmpty() {
        if (isViewGone()) return
        view?.dismissLoading()
        // An empty body and a network error use fixed string resources instead of errorMessage.
        view?.showError(AppContext.getString(R.string.text_request_failure))
      }

      override fun onNetworkError() {
        if (isViewGone()) return
        view?.dismissLoading()
        view?.showError(AppContext.getString(R.string.text_network_not_available))
      }
    })
  }
}
