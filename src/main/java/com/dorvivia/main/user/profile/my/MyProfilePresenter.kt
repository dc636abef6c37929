/*
 * Fetches the session user's profile for MyProfileActivity and reports back through MyProfileView.
 * Each call reads the uid fresh from UserSession, shows the loading state, and registers the
 * request with trackCall before enqueuing it.
 */
package com.dorvivia.main.user.profile.my

import com.dorvivia.base.UserSession
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.main.AccountApi
import com.dorvivia.main.bean.BeanResultUserInfo

class MyProfilePresenter : BasePresenter<MyProfileView>() {

    fun loadUserInfo() {
        val uid = UserSession.getUser().uid
        view?.showLoading(true)
        val call = ApiFactory.create(AccountApi::class.java).getUserInfo(uid)
        trackCall(call)
        // Every outcome hides the loading state unless the view is gone. Only onSuccess passes
        // data on, so any failure keeps whatever the screen already showed.
        call.enqueue(object : HttpCallback<BeanResultUserInfo>(true, true) {
            override fun onSuccess(beanResultUserInfo: BeanResultUserInfo?) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                view?.showUserInfo(beanResultUserInfo)
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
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
