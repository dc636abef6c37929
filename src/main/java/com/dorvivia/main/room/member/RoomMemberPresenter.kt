/*
 * Loads a room member's profile and follows or unfollows that member. Each method shows loading,
 * sends one AccountApi call, registers it with trackCall, and in every callback returns early when
 * isViewGone() is true, otherwise dismissing loading. follow and unfollow work out the new fan
 * count from the count the caller passes in, not from the server reply. They hand that count to
 * the view, then post an EventUserFollow on the default EventBus so other subscribers learn of the
 * change. Failures show errorMessage as a toast when one is set, except on network errors and, for
 * follow and unfollow, on empty bodies.
 */
package com.dorvivia.main.room.member

import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.AccountApi
import com.dorvivia.main.bean.BeanResultUserInfo
import com.dorvivia.main.event.EventUserFollow
import org.greenrobot.eventbus.EventBus

class RoomMemberPresenter : BasePresenter<RoomMemberView>() {

    fun loadUserInfo() {
        // memberUid is null when no view is attached; the request is still sent with that null.
        val memberUid = view?.memberUid
        view?.showLoading(true)
        val call = ApiFactory.create(AccountApi::class.java).getUserInfo(memberUid)
        trackCall(call)
        call.enqueue(object : HttpCallback<BeanResultUserInfo>(true, true) {
            override fun onSuccess(data: BeanResultUserInfo?) {
                if (isViewGone()) return
                view?.dismissLoading()
                // The data can be null, and it is passed through unchanged for the view to handle.
                view?.showUserInfo(data)
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) return
                view?.dismissLoading()
                errorMessage?.also { ToastHelper.show(it) }
            }

            override fun onNetworkError() {
                if (isViewGone()) return
                view?.dismissLoading()
            }

            override fun onBodyEmpty() {
                if (isViewGone()) return
                view?.dismissLoading()
                // Unlike follow and unfollow, an empty body here also shows the error message.
                errorMessage?.also { ToastHelper.show(it) }
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) return
                view?.dismissLoading()
                errorMessage?.also { ToastHelper.show(it) }
            }
        })
    }

    /**
     * On success the view gets fansCount shifted down by one and clamped at zero, e.g. 3 gives 2
     * and 0 stays 0.
     */
    fun unfollow(memberUid: String, fansCount: Int) {
        view?.showLoading(true)
        val call = ApiFactory.create(AccountApi::class.java).delFollow(memberUid)
        trackCall(call)
        call.enqueue(object : HttpCallback<Any>(true, true) {
            override fun onSuccess(data: Any?) {
                if (isViewGone()) return
                view?.dismissLoading()
                var newFansCount = fansCount - 1
                if (newFansCount < 0) newFansCount = 0
                // The view is updated before the event is posted, so this screen shows the new
                // state first.
                view?.showNotFollowed(memberUid, newFansCount)
                // The flag is false here and true in follow, marking the member as no longer
                // followed.
                EventBus.getDefault().post(EventUserFollow.FACTORY.create(memberUid, false))
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) return
                view?.dismissLoading()
                errorMessage?.also { ToastHelper.show(it) }
            }

            // A network error only dismisses loading, leaving the follow state as it was.
            override fun onNetworkError() {
                if (isViewGone()) return
                view?.dismissLoading()
            }

            override fun onBodyEmpty() {
                if (isViewGone()) return
                view?.dismissLoading()
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) return
                view?.dismissLoading()
                errorMessage?.also { ToastHelper.show(it) }
            }
        })
    }

    /**
     * Mirrors unfollow, except that the count rises instead of falls.
     */
    fun follow(memberUid: String, fansCount: Int) {
        view?.showLoading(true)
        val call = ApiFactory.create(AccountApi::class.java).addFollow(memberUid)
        trackCall(call)
        call.enqueue(object : HttpCallback<Any>(true, true) {
            override fun onSuccess(data: Any?) {
                if (isViewGone()) return
                view?.dismissLoading()
                // The count is shifted up by one with no bound, e.g. 2 gives 3.
                view?.showFollowed(memberUid, fansCount + 1)
                // The event carries true here, matching the followed state just shown.
                EventBus.getDefault().post(EventUserFollow.FACTORY.create(memberUid, true))
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) return
                view?.dismissLoading()
                errorMessage?.also { ToastHelper.show(it) }
            }

            override fun onNetworkError() {
                if (isViewGone()) return
                view?.dismissLoading()
            }

            override fun onBodyEmpty() {
                if (isViewGone()) return
                view?.dismissLoading()
            }

            // The error toast depends on errorMessage being set; with none, the failure only
            // dismisses loading.
            override fun onError(t: Throwable) {
                if (isViewGone()) return
                view?.dismissLoading()
                errorMessage?.also { ToastHelper.show(it) }
            }
        })
    }
}
