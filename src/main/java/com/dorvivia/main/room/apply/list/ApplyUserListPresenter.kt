/*
 * Loads pages of room applicants and applies the host's invite or reject decision. fetchPage turns
 * a page number into an offset request, then replaces or appends the adapter's items and reports
 * the outcome through onLoadResult. Inviting or rejecting takes two steps: RoomManager updates the
 * invitation first, and only on success is updateApplyMc sent with status 1 or 2. After that the
 * row is redrawn, and a rejected row is also removed. Every callback returns early once isViewGone
 * is true, and each call is passed to trackCall before it is enqueued.
 */
package com.dorvivia.main.room.apply.list

import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.api.response.DataPageInfoWrapper
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.presenter.ListPresenter
import com.dorvivia.main.RoomApi
import com.dorvivia.main.bean.BeanInviteUserInfo
import com.dorvivia.main.room.manager.RoomManager
import com.shierke.shangzuo.R
import java.util.HashMap

class ApplyUserListPresenter : ListPresenter<BeanInviteUserInfo, RoomApplyListView>() {

    override fun fetchPage(page: Int, limit: Int) {
        // The offset is the number of items to skip. For example, page 2 with limit 20 gives 40.
        val offset = page * limit
        val params = HashMap<String, Any>()
        params["uid"] = UserSession.getUser().uid
        // The room id falls back to 0 when the view is gone or the fragment has no room id.
        params["roomId"] = view?.getRoomId() ?: 0
        params["limit"] = limit
        params["offset"] = offset
        val body = RequestBodies.toRequestBody(params)
        val call = ApiFactory.create(RoomApi::class.java).getApplyMcList(body)
        trackCall(call)
        call.enqueue(object : HttpCallback<DataPageInfoWrapper<BeanInviteUserInfo>?>(true, true) {
            override fun onSuccess(response: DataPageInfoWrapper<BeanInviteUserInfo>?) {
                // A response that arrives after the view is gone is dropped, so no adapter or view
                // is touched.
                if (isViewGone()) return
                val list = response?.pageInfo?.list
                // When page equals firstPage the list is replaced (a refresh); any other page is
                // appended to what is already shown.
                if (page == firstPage) {
                    view?.getAdapter()?.setItems(list)
                    view?.hideLoading()
                } else {
                    view?.getAdapter()?.addItems(list)
                }
                // On success the total and true go into isWithinData, while every failure path
                // passes false and 0.
                val total = response?.pageInfo?.total
                onLoadResult(page, true, isWithinData(true, total), false, null)
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) return
                // The failure paths differ only in the fourth argument and the message. onError
                // passes true with errorMessage, onCodeFailure passes false with errorMessage, and
                // the empty-body and network paths pass false with no message.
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

    fun rejectUser(position: Int, user: BeanInviteUserInfo) {
        // A user without an invitation id is ignored silently, and no loading is shown.
        val invitationId = user.invitationId ?: return
        // The loading shown here stays up until a RoomManager failure or one of the server
        // callbacks hides it.
        view?.showLoading(true)
        // The server status update runs only after RoomManager reports success. On failure the
        // loading dialog is hidden and the failure shown.
        RoomManager.rejectInvitation(invitationId) { success, err ->
            if (success) {
                sendRejectRequest(position, user)
            } else {
                view?.hideLoading()
                ToastHelper.showToast(R.string.room_apply_mc_confirm_failure)
            }
        }
    }

    fun inviteUser(position: Int, user: BeanInviteUserInfo) {
        val invitationId = user.invitationId ?: return
        view?.showLoading(true)
        // This follows the same order as rejectUser: RoomManager accepts the invitation before the
        // server status is changed.
        RoomManager.acceptInvitation(invitationId) { success, err ->
            if (success) {
                sendInviteRequest(position, user)
            } else {
                view?.hideLoading()
                ToastHelper.showToast(R.string.room_apply_mc_confirm_failure)
            }
        }
    }

    private fun sendRejectRequest(position: Int, user: BeanInviteUserInfo) {
        val params = HashMap<String, Any>()
        // Null ids are still sent, replaced by an empty string.
        params["memberUid"] = user.memberUid ?: ""
        params["roomId"] = user.roomId ?: ""
        // 2: rejected
        params["status"] = 2
        val body = RequestBodies.toRequestBody(params)
        val call = ApiFactory.create(RoomApi::class.java)
            .updateApplyMc(body)
        trackCall(call)
        call.enqueue(object : HttpCallback<Any?>(true, true) {
            override fun onSuccess(response: Any?) {
                if (isViewGone()) return
                view?.hideLoading()
                // Setting the status makes the row lose its buttons, and the user is then removed
                // from the list. A rejected user therefore disappears, while an invited one stays
                // in the list.
                user.status = 2
                view?.getAdapter()?.notifyItemChanged(position)
                view?.getAdapter()?.removeItem(user)
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) return
                view?.hideLoading()
                // A toast appears only when errorMessage is set.
                errorMessage?.let { ToastHelper.showToast(it) }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) return
                view?.hideLoading()
                errorMessage?.let { ToastHelper.showToast(it) }
            }

            // An empty body or a network failure only hides the loading, with no toast. The row
            // keeps status 0 and its buttons, so the action can be tried again.
            override fun onBodyEmpty() {
                if (isViewGone()) return
                view?.hideLoading()
            }

            override fun onNetworkError() {
                if (isViewGone()) return
                view?.hideLoading()
            }
        })
    }

    private fun sendInviteRequest(position: Int, user: BeanInviteUserInfo) {
        val params = HashMap<String, Any>()
        params["memberUid"] = user.memberUid ?: ""
        params["roomId"] = user.roomId ?: ""
        // 1: invited
        params["status"] = 1
        val body = RequestBodies.toRequestBody(params)
        val call = ApiFactory.create(RoomApi::class.java)
            .updateApplyMc(body)
        trackCall(call)
        call.enqueue(object : HttpCallback<Any?>(true, true) {
            override fun onSuccess(response: Any?) {
                if (isViewGone()) return
                view?.hideLoading()
                // Unlike a rejection, the invited user stays in the list and is rebound with the
                // invited label.
                user.status = 1
                view?.getAdapter()?.notifyItemChanged(position)
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) return
                view?.hideLoading()
                errorMessage?.let { ToastHelper.showToast(it) }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) return
                view?.hideLoading()
                errorMessage?.let { ToastHelper.showToast(it) }
            }

            override fun onBodyEmpty() {
                if (isViewGone()) return
                view?.hideLoading()
            }

            override fun onNetworkError() {
                if (isViewGone()) return
                view?.hideLoading()
            }
        })
    }
}
