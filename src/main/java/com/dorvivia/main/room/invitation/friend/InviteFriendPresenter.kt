/*
 * Loads pages of the current user's followed friends who are not in the room and sends a single
 * friend an invitation to join. fetchPage builds an offset query from the page number and view's
 * room id, then fills or extends the view's adapter. It reports each outcome through onLoadResult.
 * inviteFriend posts an invite for one row, marks that item invited and refreshes the row. Every
 * callback returns early once the view is gone, so nothing touches a detached view.
 */
package com.dorvivia.main.room.invitation.friend

import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.api.response.DataPageInfoWrapper
import com.dorvivia.base.presenter.ListPresenter
import com.dorvivia.base.toast.showToast
import com.dorvivia.main.AccountApi
import com.dorvivia.main.bean.BeanInviteFriendInfo

/**
 * 邀请好友列表 Presenter
 */
class InviteFriendPresenter : ListPresenter<BeanInviteFriendInfo, InviteFriendListView>() {
    override fun fetchPage(page: Int, pageSize: Int) {
        val params = hashMapOf<String, Any?>().apply {
            // The uid comes from the current session, and the server filters the list against this
            // user's follow list.
            this["uid"] = UserSession.getUser().uid
            // If no view is attached, room id 0 is sent.
            this["roomId"] = view?.getRoomId() ?: 0
            this["limit"] = pageSize
            // The offset is derived from page and pageSize. For example, page 2 with pageSize 20
            // sends offset 40, and only page 0 starts at the first row.
            this["offset"] = page * pageSize

        }
        val requestBody = RequestBodies.toRequestBody(params)
        val call =
            ApiFactory.create(AccountApi::class.java).getFollowListNotInRoom(requestBody)
        // The call is registered with the presenter so it can be tracked.
        trackCall(call)
        call.enqueue(object :
            HttpCallback<DataPageInfoWrapper<BeanInviteFriendInfo>>(true, true) {

            override fun onSuccess(t: DataPageInfoWrapper<BeanInviteFriendInfo>?) {
                if (isViewGone()) return
                val items = t?.pageInfo?.list
                // The first page replaces the adapter contents and ends the loading state. Later
                // pages append to what is already shown.
                if (page == this@InviteFriendPresenter.firstPage) {
                    view?.getAdapter()?.setItems(items)
                    view?.dismissLoading()
                } else view?.getAdapter()?.addItems(items)
                // A response with no pageInfo counts as the last page, so no further page is
                // requested after it.
                val lastPage = t?.pageInfo?.isLastPage ?: true
                onLoadResult(page, true, lastPage, false, null)
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) return
                // This is the only failure path that passes true as the fourth argument. Every
                // other failure passes false.
                onLoadResult(page, false, isWithinData(false, 0), true, errorMessage)
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) return
                onLoadResult(page, false, isWithinData(false, 0), false, errorMessage)
            }

            override fun onBodyEmpty() {
                if (isViewGone()) return
                onLoadResult(page, false, isWithinData(false, 0), false, null)
            }

            override fun onNetworkError() {
                if (isViewGone()) return
                onLoadResult(page, false, isWithinData(false, 0), false, null)
            }
        })
    }

    /**
     * 邀请好友上麦
     */
    fun inviteFriend(position: Int, info: BeanInviteFriendInfo) {
        // The loading indicator stays up until one of the callbacks below dismisses it.
        view?.showLoading(true)
        val params = hashMapOf<String, Any?>().apply {
            // A null memberUid is sent as an empty string.
            this["memberUid"] = info.memberUid ?: ""
            this["roomId"] = view?.getRoomId() ?: 0
        }
        val requestBody = RequestBodies.toRequestBody(params)
        val call = ApiFactory.create(AccountApi::class.java).inviteFriend(requestBody)
        trackCall(call)
        call.enqueue(object : HttpCallback<Any>(true, true) {
            override fun onSuccess(t: Any?) {
                if (isViewGone()) return
                view?.dismissLoading()
                // The item is changed in place and then only its row is redrawn. The position must
                // still point at this item when the response arrives, or the wrong row is
                // refreshed.
                info.isInvited = true
                view?.getAdapter()?.notifyItemChanged(position)
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) return
                view?.dismissLoading()
                // A toast is shown only when errorMessage is non-null. Otherwise the failure is
                // silent.
                errorMessage?.let { v -> v.showToast() }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) return
                view?.dismissLoading()
                errorMessage?.let { v -> v.showToast() }
            }

            override fun onBodyEmpty() {
                if (isViewGone()) return
                view?.dismissLoading()
            }

            override fun onNetworkError() {
                if (isViewGone()) return
                view?.dismissLoading()
            }
        })
    }
}
