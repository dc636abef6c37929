/*
 * Decides where the app goes after the splash and closes the splash view once that page is shown.
 * scheduleNavigation waits one second. A logged-in user is then routed by LoginRouter, with a
 * prior InviteApi check when the stored user is not marked invited. A logged-out user gets
 * one-click login if the mobile number prefetch succeeds, and the phone login page if it fails.
 * The view is closed right after navigating, except after one-click login, where shouldNavigate
 * defers the close to onStop.
 */
package com.dorvivia.main.splash

import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.User
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.api.response.BaseResponse
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.quicklogin.LoginRouter
import com.dorvivia.base.quicklogin.QuickLoginManager
import com.dorvivia.main.InviteApi
import retrofit2.Call

class SplashPresenter : BasePresenter<SplashView>() {
    /**
     * 为 true 时在 onStop 中关闭启动页
     */
    private var shouldNavigate = false

    override fun onStop() {
        super.onStop()

        if (shouldNavigate) {
            view?.close()
        }
    }

    fun scheduleNavigation() {
        // With a null handler nothing is posted, and each call posts one more delayed route.
        handler?.postDelayed({ this.routeToNextPage() }, 1000L)
    }

    private fun routeToNextPage() {
        val user: User = UserSession.getUser()
        if (UserSession.isLoggedIn()) {
            // User is logged in, check if invitation is done
            if (!user.isInvited) {
                checkInvitation(user)
            } else {
                LoginRouter.navigateAfterLogin(user)
                view?.close()
            }
        } else {
            QuickLoginManager.prefetchMobileNumber { success, _ ->
                if (success) {
                    //显示一键登录页面
                    QuickLoginManager.showOneClickLogin()
                    // The splash stays open behind the one-click login page and is closed later,
                    // when onStop runs, not here.
                    shouldNavigate = true
                } else {
                    //跳转手机号登录
                    ARouter.getInstance().build("/main/user/login/phone").navigation()
                    view?.close()
                }
            }
        }
    }

    private fun checkInvitation(user: User) {
        val inviteApi: InviteApi = ApiFactory.create(InviteApi::class.java)
        val call: Call<BaseResponse<Boolean>> = inviteApi.isInvited()
        trackCall(call)
        // Every outcome, success or failure, navigates the same way and closes the view, so a
        // failed check does not hold up startup; only onSuccess changes and saves the invitation
        // flag.
        call.enqueue(object : HttpCallback<Boolean>(false, false) {
            // A null result counts as not invited, and the flag is saved to UserSession before
            // navigating.
            override fun onSuccess(data: Boolean?) {
                // Set user's invitation state and save to session
                user.isInvited = data ?: false
                UserSession.save(user)

                // Navigate to next page
                LoginRouter.navigateAfterLogin(user)
                view?.close()
            }

            override fun onError(throwable: Throwable) {
                // 邀请状态获取失败，直接跳转到下一页
                LoginRouter.navigateAfterLogin(user)
                view?.close()
            }

            override fun onCodeFailure(code: String) {
                // 业务失败，直接跳转到下一页
                LoginRouter.navigateAfterLogin(user)
                view?.close()
            }

            override fun onBodyEmpty() {
                LoginRouter.navigateAfterLogin(user)
                view?.close()
            }

            override fun onNetworkError() {
                LoginRouter.navigateAfterLogin(user)
                view?.close()
            }
        })
    }

    companion object {
    }
}
