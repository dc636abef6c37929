/*
 * Accepts a mic invitation in two steps. First RoomManager accepts the invitation id. Only on
 * success is the agreeMc request sent for the current user and room. If the first step fails, a
 * failure toast is shown and the loading state ends, leaving the screen open. Every outcome of
 * agreeMc ends in onAccepted, which shows the success toast and closes the view.
 */
package com.dorvivia.main.room.invitation.invitation.mic

import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.toast.showToast
import com.dorvivia.main.RoomApi
import com.dorvivia.main.room.manager.RoomManager
import com.shierke.shangzuo.R

/**
 * 接受上麦邀请 Presenter
 */
class InvitationApplyMcPresenter : BasePresenter<InvitationMicView>() {


    /**
     * 接受邀请
     */
    fun acceptInvitation(invitationId: String, roomId: Int) {
        view?.showLoading(true)
        // The second callback argument is ignored, and only the success flag decides the path.
        RoomManager.acceptInvitation(invitationId) { success, _ ->
            if (success) joinRoom(roomId)
            else {
                R.string.room_accept_invitation_failure.showToast()
                view?.dismissLoading()
            }
        }
    }

    /**
     * 同意上麦
     */
    fun joinRoom(roomId: Int) {
        val params = hashMapOf<String, Any?>().apply {
            // The member uid is always the logged-in user, since this user is the one accepting.
            this["memberUid"] = UserSession.getUser().uid
            this["roomId"] = roomId
        }
        val requestBody = RequestBodies.toRequestBody(params)
        val call = ApiFactory.create(RoomApi::class.java).agreeMc(requestBody)
        trackCall(call)
        // All five callbacks route to the same handler, so the screen closes whatever the server
        // returns.
        call.enqueue(object : HttpCallback<Any>(false, false) {
            override fun onSuccess(t: Any?) {
                onAccepted()
            }

            override fun onError(t: Throwable) {
                onAccepted()
            }

            override fun onCodeFailure(code: String) {
                onAccepted()
            }

            override fun onBodyEmpty() {
                onAccepted()
            }

            override fun onNetworkError() {
                onAccepted()
            }
        })
    }

    private fun onAccepted() {
        // This is the single place where a detached view is checked, because every path of
        // joinRoom passes through here.
        if (isViewGone()) return
        R.string.room_accept_invitation_success.showToast()
        view?.dismissLoading()
        view?.close()
    }
}
