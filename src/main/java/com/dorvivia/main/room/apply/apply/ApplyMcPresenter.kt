/*
 * Accepts or rejects a room invitation in two steps: RoomManager first settles the invitation by
 * id, and only if that succeeds is a status update sent through updateApplyMc with the member uid,
 * room id and a status of 1 for accept or 2 for reject. Loading is shown at the start of each
 * path. On the accept path, every outcome of the status update leads to the same success toast and
 * closes the view. On the reject path, only a successful update closes the view, and failures just
 * dismiss loading, some with an error toast.
 */
package com.dorvivia.main.room.apply.apply

import com.dorvivia.base.AppContext
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.RoomApi
import com.dorvivia.main.room.manager.RoomManager
import com.shierke.shangzuo.R

class ApplyMcPresenter : BasePresenter<RoomApplyView>() {

    fun confirmApply(invitationId: String, roomId: String, invitationUserMemberId: String, invitationUserName: String?) {
        view?.showLoading(true)
        // If accepting fails, a failure toast is shown, loading is dismissed and no status update
        // is sent.
        RoomManager.acceptInvitation(invitationId) { success, _ ->
            if (success) {
                sendAcceptStatus(roomId, invitationUserMemberId, invitationUserName)
            } else {
                ToastHelper.show(R.string.room_apply_mc_confirm_failure)
                view?.dismissLoading()
            }
        }
    }

    private fun sendAcceptStatus(roomId: String, invitationUserMemberId: String, invitationUserName: String?) {
        // Status 1 marks the invitation as accepted.
        val body = RequestBodies.toRequestBody(mapOf(
                "memberUid" to invitationUserMemberId,
                "roomId" to roomId,
                "status" to 1
        ))
        val call = ApiFactory.create(RoomApi::class.java).updateApplyMc(body)
        trackCall(call)
        // The invitation is already accepted, so the result of the status update does not change the outcome.
        call.enqueue(object : HttpCallback<Any>(false, false) {
            override fun onSuccess(data: Any?) = showConfirmSuccess(invitationUserName)

            override fun onCodeFailure(code: String) = showConfirmSuccess(invitationUserName)

            override fun onNetworkError() = showConfirmSuccess(invitationUserName)

            override fun onBodyEmpty() = showConfirmSuccess(invitationUserName)

            override fun onError(t: Throwable) = showConfirmSuccess(invitationUserName)
        })

    }

    private fun showConfirmSuccess(invitationUserName: String?) {
        // When isViewGone() is true, nothing is shown, not even the toast.
        if (isViewGone()) return
        view?.dismissLoading()
        // A null inviter name is formatted as an empty string.
        ToastHelper.show(String.format(AppContext.getString(R.string.room_apply_mc_confirm_success), invitationUserName ?: ""))
        view?.close()
    }

    fun rejectApply(invitationId: String, roomId: String, invitationUserMemberId: String, invitationUserName: String?) {
        view?.showLoading(true)
        // If rejecting fails, loading is dismissed with no toast and the view stays open.
        RoomManager.rejectInvitation(invitationId) { success, _ ->
            if (success) {
                sendRejectStatus(invitationId, roomId, invitationUserMemberId, invitationUserName)
            } else {
                view?.dismissLoading()
            }
        }
    }

    private fun sendRejectStatus(invitationId: String?, roomId: String?, invitationUserMemberId: String?, invitationUserName: String?) {
        // Null member uid or room id are sent as empty strings, and status 2 marks a rejection.
        val body = RequestBodies.toRequestBody(mapOf(
                "memberUid" to (invitationUserMemberId ?: ""),
                "roomId" to (roomId ?: ""),
                "status" to 2
        ))
        val call = ApiFactory.create(RoomApi::class.java).updateApplyMc(body)
        trackCall(call)
        call.enqueue(object : HttpCallback<Any>(true, true) {
            // This is the only reject outcome that closes the view, and it shows no toast.
            override fun onSuccess(data: Any?) {
                if (isViewGone()) return
                view?.dismissLoading()
                view?.close()
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) return
                view?.dismissLoading()
                // The error toast appears only when errorMessage is non-null; network errors and
                // empty bodies below show nothing.
                errorMessage?.let { ToastHelper.show(it) }
            }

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
                errorMessage?.let { ToastHelper.show(it) }
            }
        })
    }

}
