/*
 * Builds string maps, turns them into request bodies, sends them through AccountApi and passes
 * each call to trackCall. Every callback first checks isViewGone and returns early, so a response
 * that comes back after the view is gone changes nothing. sendCode shows a loading indicator, then
 * dismisses it and restarts the view's countdown on every outcome. login resets the view's loading
 * button on every outcome it handles. On a non-null user it also saves the session, routes onward,
 * quits quick login, posts LoginSuccessEvent and closes the view.
 */
package com.dorvivia.main.user.login.code.input

import com.dorvivia.base.User
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.factory.LoginSuccessEvent
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.quicklogin.LoginRouter
import com.dorvivia.base.quicklogin.QuickLoginManager
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.AccountApi
import org.greenrobot.eventbus.EventBus

/**
 * 验证码输入Presenter.
 */
class CodeInputPresenter : BasePresenter<LoginCodeInputView>() {

    /**
     * 发送验证码.
     */
    fun sendCode(regionCode: String, phoneNumber: String) {
        // The server receives the phone number under "account" and the region code under "region".
        val map = HashMap<String, String>()
        map["account"] = phoneNumber
        map["region"] = regionCode
        val body = RequestBodies.toRequestBody(map)
        view?.showLoading(true)
        val call = ApiFactory.create(AccountApi::class.java).sendCode(body)
        // The call is registered with BasePresenter before it is queued.
        trackCall(call)
        call.enqueue(object : HttpCallback<Any>(false, true) {
            override fun onSuccess(data: Any?) {
                // This check runs before any view call, so a screen that has closed is never
                // touched.
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                view?.startCountdown()
            }

            // Errors restart the countdown just as success does, and they also show errorMessage
            // when one is present.
            override fun onError(throwable: Throwable) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                view?.startCountdown()
                errorMessage?.let { ToastHelper.show(it) }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                view?.startCountdown()
                errorMessage?.let { ToastHelper.show(it) }
            }

            // An empty body and a network error dismiss the indicator and restart the countdown
            // without any toast.
            override fun onBodyEmpty() {
                if (isViewGone()) {
                    return
                }
                view?.startCountdown()
                view?.dismissLoading()
            }

            override fun onNetworkError() {
                if (isViewGone()) {
                    return
                }
                view?.startCountdown()
                view?.dismissLoading()
            }
        })
    }

    /**
     * 登录.
     */
    fun login(regionCode: String, phoneNumber: String, smsCode: String) {
        // The map uses the same keys as sendCode and adds the typed code as "smsCode".
        val map = HashMap<String, String>()
        map["account"] = phoneNumber
        map["region"] = regionCode
        map["smsCode"] = smsCode
        val body = RequestBodies.toRequestBody(map)
        // No showLoading call is made here, because the activity set the button's loading flag
        // before calling login.
        val call = ApiFactory.create(AccountApi::class.java).login(body)
        trackCall(call)
        call.enqueue(object : HttpCallback<User>(false, true) {
            override fun onSuccess(user: User?) {
                if (isViewGone()) {
                    return
                }
                // The button is reset before the user is checked. A null user leaves the screen
                // open, saves nothing and shows no message.
                view?.stopLoginLoading()
                if (user != null) {
                    // The steps run in this order: save the session, navigate, quit quick login,
                    // post the event, close this view.
                    UserSession.save(user)
                    LoginRouter.navigateAfterLogin(user)
                    // 退出快速登录页面
                    QuickLoginManager.quit()

                    //刷新任务
                    EventBus.getDefault().post(LoginSuccessEvent.create())

                    view?.close()
                }

            }

            override fun onBodyEmpty() {
                if (isViewGone()) {
                    return
                }

                // An empty body and a code failure show errorMessage. onError and onNetworkError
                // only reset the button.
                errorMessage?.let { ToastHelper.show(it) }
                view?.stopLoginLoading()
            }

            override fun onError(throwable: Throwable) {
                if (isViewGone()) {
                    return
                }
                view?.stopLoginLoading()
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }
                errorMessage?.let { ToastHelper.show(it) }
                view?.stopLoginLoading()
            }

            override fun onNetworkError() {
                if (isViewGone()) {
                    return
                }
                view?.stopLoginLoading()
            }
        })
    }


}
