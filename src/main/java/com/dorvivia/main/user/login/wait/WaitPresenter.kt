/*
 * Asks InviteApi whether the current user is invited and, only on a true answer, stores the flag
 * on the saved user, hands that user to the post-login router and closes the view. False, null and
 * every failure callback do nothing, so the waiting screen stays and the next onStart asks again.
 */
package com.dorvivia.main.user.login.wait

import com.dorvivia.base.UserSession
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.quicklogin.LoginRouter
import com.dorvivia.main.InviteApi

class WaitPresenter : BasePresenter<LoginWaitView>() {

    fun checkInvitation() {
        val call = ApiFactory.create(InviteApi::class.java).isInvited()
        trackCall(call)
        call.enqueue(object : HttpCallback<Boolean>(false, false) {
            override fun onSuccess(hasInvitation: Boolean?) {
                // Comparing with true treats both null and false as not invited.
                if (hasInvitation == true) {
                    val user = UserSession.getUser()
                    // The flag is saved before routing, so navigateAfterLogin receives the updated
                    // user.
                    user.isInvited = hasInvitation
                    UserSession.save(user)
                    LoginRouter.navigateAfterLogin(user)
                    view?.close()
                }
            }

            override fun onCodeFailure(code: String) {
            }

            override fun onError(t: Throwable) {
            }

            override fun onBodyEmpty() {
            }

            override fun onNetworkError() {
            }
        })
    }
}
