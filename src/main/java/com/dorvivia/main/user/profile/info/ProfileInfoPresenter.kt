/*
 * Runs the profile screen's three network requests, which load the profile, follow and unfollow,
 * and reports the results back through ProfileInfoView. Each method shows the loading indicator,
 * creates the call from AccountApi, passes it to trackCall and enqueues it. Every callback first
 * checks isViewGone and returns early, so a closed screen receives no updates. On success, follow
 * and unfollow compute the new fan count, switch the view's button state, and post an
 * EventUserFollow on the default EventBus so other subscribers learn of the change.
 */
package com.dorvivia.main.user.profile.info

import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.AccountApi
import com.dorvivia.main.bean.BeanResultUserInfo
import com.dorvivia.main.event.EventUserFollow
import org.greenrobot.eventbus.EventBus

/**
 * 用户信息
 */
class ProfileInfoPresenter : BasePresenter<ProfileInfoView>() {

    /**
     * 加载用户信息
     */
    fun loadUserInfo() {
        // Read from the view before the request. If no view is attached this is null, and it is
        // still passed to getUserInfo.
        val memberUid = view?.profileUid
        view?.let {
            it.showLoading(true)
        }
        val call = ApiFactory
            .create(AccountApi::class.java)
            .getUserInfo(memberUid)
        trackCall(call)
        call.enqueue(object : HttpCallback<BeanResultUserInfo>(true, true) {
            override fun onSuccess(t: BeanResultUserInfo?) {
                // This guard opens every callback below: once the view is gone, nothing is
                // dismissed, shown or posted.
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                // showUserInfo handles a null body itself by returning without drawing.
                view?.showUserInfo(t)
            }

            override fun onError(throwable: Throwable) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                // A toast appears only when errorMessage is non-null. Otherwise the failure just
                // hides the loading indicator.
                errorMessage?.let {
                    ToastHelper.show(it)
                }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                errorMessage?.let {
                    ToastHelper.show(it)
                }
            }

            override fun onBodyEmpty() {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                errorMessage?.let {
                    ToastHelper.show(it)
                }
            }

            // A network error here only hides the loading indicator and shows no toast.
            override fun onNetworkError() {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
            }
        })
    }

    /**
     * Sends delFollow. On success it moves the view to the not-followed
     * state and announces followed = false.
     */
    fun unfollow(memberUid: String, count: Int) {
        view?.let {
            it.showLoading(true)
        }
        val call = ApiFactory
            .create(AccountApi::class.java)
            .delFollow(memberUid)
        trackCall(call)
        call.enqueue(object : HttpCallback<Any>(true, true) {
            override fun onSuccess(t: Any?) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                // Clamped so the shown fan count never goes negative: count 0 gives -1, which
                // becomes 0, while count 5 gives 4.
                var number = count - 1
                if (number < 0) {
                    number = 0
                }
                // The view switches state before the event is posted, and both happen only on
                // success. A failed request leaves the button in its followed state.
                view?.showNotFollowed(memberUid, number)
                EventBus.getDefault().post(
                    EventUserFollow.FACTORY.create(memberUid, false)
                )
            }

            override fun onError(throwable: Throwable) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                errorMessage?.let {
                    ToastHelper.show(it)
                }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                errorMessage?.let {
                    ToastHelper.show(it)
                }
            }

            // Unlike in loadUserInfo, an empty body here shows no toast, and the button keeps its
            // current state.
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

    /**
     * Sends addFollow. On success it moves the view to the followed state
     * and announces followed = true.
     */
    fun follow(memberUid: String, count: Int) {
        view?.let {
            it.showLoading(true)
        }
        val call = ApiFactory
            .create(AccountApi::class.java)
            .addFollow(memberUid)
        trackCall(call)
        call.enqueue(object : HttpCallback<Any>(true, true) {
            override fun onSuccess(t: Any?) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                // There is no clamp on the increment, so count 10 shows 11. The count is the one
                // the view captured when it drew this state, not a fresh value from the server.
                view?.showFollowed(memberUid, count + 1)
                // Posted only after a successful follow with the view still present, with true
                // where unfollow posts false.
                EventBus.getDefault().post(
                    EventUserFollow.FACTORY.create(memberUid, true)
                )
            }

            override fun onError(throwable: Throwable) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                errorMessage?.let {
                    ToastHelper.show(it)
                }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                errorMessage?.let {
                    ToastHelper.show(it)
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
