/*
 * Sends the verification-code request for PhoneActivity and moves on to the code-input screen when
 * it succeeds. The number and region go into the request body as the "account" and "region"
 * fields. The loading indicator is shown before the call is enqueued. Each of the five callbacks
 * returns at once if the view is gone, so a closed screen is not touched. Otherwise each callback
 * dismisses the indicator.
 */
package com.dorvivia.main.user.login.phone

import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.main.AccountApi

class PhonePresenter : BasePresenter<LoginPhoneView>() {

    fun sendVerificationCode(regionCode: String, phoneNumber: String) {
        val params = hashMapOf<String, String>()
        params["account"] = phoneNumber
        params["region"] = regionCode
        val body = RequestBodies.toRequestBody(params)
        view?.showLoading(true)
        val call = ApiFactory.create(AccountApi::class.java).sendCode(body)
        trackCall(call)
        call.enqueue(object : HttpCallback<Any>(false, true) {
            override fun onSuccess(t: Any?) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                // Only onSuccess navigates; it passes the region and number captured by this call
                // as extras under these two keys.
                ARouter.getInstance().build("/main/user/login/code/input")
                    .withString("key_region_code", regionCode)
                    .withString("key_phone_number",  phoneNumber)
                    .navigation()
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                // errorMessage comes from the callback; when it is null the user sees only the
                // indicator disappear, as in onBodyEmpty and onNetworkError.
                if (errorMessage != null) {
                    ToastHelper.show(errorMessage)
                }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                if (errorMessage != null) {
                    ToastHelper.show(errorMessage)
                }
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
