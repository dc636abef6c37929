/*
 * Extends RoomDetailPresenter with the signed-in user's own actions in a room: checking for their
 * seat, leaving the room or the seat, and applying for a microphone. Each action sends a server
 * request through trackCall alongside a RoomManager call, and the loading dialog follows the
 * RoomManager result. Applying takes two steps: a RoomManager invitation to the owner first, then
 * an applyMc request carrying the invitation id kept in applyRequestId. The second step runs only
 * after the first succeeds. Room destroy and room errors both lead to exitRoom, and seat list
 * changes resync mute flags, including the local mic.
 */
package com.dorvivia.main.room.detail.user

import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.adapter.MultiTypeAdapter
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.main.RoomApi
import com.dorvivia.main.bean.BeanDetailItemWrapper
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_ANCHOR_USER
import com.dorvivia.main.room.detail.RoomDetailPresenter
import com.dorvivia.main.room.manager.RoomManager
import com.google.gson.Gson
import com.shierke.shangzuo.R
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDef

/**
 * Description：房间管理的Presenter
 */
class RoomDetailUserPresenter : RoomDetailPresenter() {

    /**申请连麦的唯一ID*/
    private var applyRequestId: String? = null

    /**
     * 自己是否在成员列表中
     */
    fun isSelfOnSeat(): Boolean {
        // Returns false when the view is gone, the adapter is not a MultiTypeAdapter, or no item
        // of type 1 exists.
        val control = view ?: return false
        val adapter = control.getAdapter() as? MultiTypeAdapter<BeanDetailItemWrapper> ?: return false
        // Type 1 items are the seated members, and each is matched by memberUid against the
        // session uid.
        val currentMembers = adapter.getTypeItems(TYPE_ANCHOR_USER)
        if (currentMembers.isEmpty()) return false
        val uid = UserSession.getUser().uid
        for (memberWrapper in currentMembers) {
            if (uid == memberWrapper.user?.memberUid) {
                return true
            }
        }
        return false
    }

    /**
     * 退出房间
     */
    fun exitRoom(showTip: Boolean) {
        // The HTTP result is ignored. Only the RoomManager callback closes the screen, and it does
        // so even when success is false.
        val call = ApiFactory.create(RoomApi::class.java).leaveRoom()
        trackCall(call)
        // showTip is passed as both HttpCallback flags, so the caller chooses for this background
        // leave request.
        call.enqueue(object : HttpCallback<Any>(showTip, showTip) {
            override fun onSuccess(data: Any?) {}

            override fun onCodeFailure(code: String) {}

            override fun onError(t: Throwable) {}

            override fun onBodyEmpty() {}

            override fun onNetworkError() {}
        })
        // This dialog is dismissed in the RoomManager callback, after close() is called.
        view?.showLoading(true)
        RoomManager.exitRoom { success, msg ->
            LogUtils.logDebug("RoomDetailUserPresenter", "exitRoom,success:$success,msg:$msg")
            view?.close()
            view?.dismissLoading()
        }
    }

    /**
     * 下麦
     */
    fun leaveSeat() {
        val uid = UserSession.getUser().uid
        val map: MutableMap<String, Any> = HashMap()
        // memberUid is the session uid, the same id that isSelfOnSeat matches against.
        map["memberUid"] = uid
        // "roomId" is filled from getRoomId() of the view, or 0 once the view is gone.
        map["roomId"] = view?.getRoomId() ?: 0
        val call = ApiFactory.create(RoomApi::class.java).leaveMc(RequestBodies.toRequestBody(map))
        trackCall(call)
        // Both HttpCallback flags are false and every outcome is ignored. The seat is left through
        // RoomManager below in any case.
        call.enqueue(object : HttpCallback<Any>(false, false) {
            override fun onSuccess(data: Any?) {}

            override fun onCodeFailure(code: String) {}

            override fun onError(t: Throwable) {}

            override fun onBodyEmpty() {}

            override fun onNetworkError() {}
        })
        view?.showLoading(true)
        // The loading dialog stays up until RoomManager reports back, whether it succeeded or not.
        RoomManager.leaveSeat { success, msg ->
            LogUtils.logDebug("RoomDetailUserPresenter", "leaveSeat,success:$success,msg:$msg")
            view?.dismissLoading()
        }
    }

    /**
     * Does nothing when the view or getOwnerId() is null. getOwnerId() is the owner id the invitation
     * goes to.
     */
    fun applyForMic() {
        // roomId is captured from control here and reused for applyMc, while the payload's roomId
        // reads the view again.
        view?.let { control ->
            control.getRoomId().let { roomId ->
                view?.getOwnerId()?.let { roomOwnerId ->
                    //申请连麦
                    val user = UserSession.getUser()
                    HashMap<String, Any?>().let { contentMap ->
                        contentMap["memberUid"] = user.uid
                        // The room name comes from RoomManager's cached room info, not from the
                        // view.
                        contentMap["roomName"] = RoomManager.eventHandler.roomInfo?.roomName ?: ""
                        contentMap["nickname"] = user.userInfo?.nickname ?: ""
                        contentMap["roomId"] = view?.getRoomId() ?: 0
                        // The JSON payload holds memberUid, roomName, nickname and roomId. A
                        // missing room name or nickname is sent as "".
                        val invitationInfo = Gson().toJson(contentMap)
                        //发送邀请
                        applyRequestId = RoomManager.sendInvitation(roomOwnerId, invitationInfo) { success, _ ->
                            if (success) {
                                //发送邀请成功
                                RoomManager.setMicApplyPending(true)
                                // The pending flag is set first, ahead of the toast and the
                                // apply-state redraw.
                                ToastHelper.showToast(R.string.room_request_apply_mc_success)
                                view?.showApplyState()
                                // The server hears of the application only after the invitation
                                // was sent successfully.
                                sendInvitation(applyRequestId, roomId, roomOwnerId)
                            } else {
                                // On failure only a toast shows. No pending flag is set and no
                                // server request is sent.
                                ToastHelper.showToast(R.string.room_request_apply_mc_failure)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 发送邀请
     * @param requestId 唯一ID
     * @param roomId 房间ID
     * @param roomOwnerId 房主ID
     */
    private fun sendInvitation(requestId: String?, roomId: Int, roomOwnerId: String) {
        // Without an invitation id nothing is reported to the server and no loading dialog is
        // shown.
        if (requestId == null) return
        view?.showLoading(true)
        val map: MutableMap<String, Any> = HashMap()
        // The body carries only roomId and invitationId.
        map["roomId"] = roomId
        map["invitationId"] = requestId
        val body = RequestBodies.toRequestBody(map)
        val call = ApiFactory.create(RoomApi::class.java).applyMc(body)
        trackCall(call)
        // Every outcome dismisses the loading dialog, unless the view is already destroyed.
        call.enqueue(object : HttpCallback<Any>(true, true) {
            override fun onSuccess(data: Any?) {
                if (isViewGone()) return
                view?.dismissLoading()
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) return
                view?.dismissLoading()
                // The error text comes from the callback's own message and is shown only when it
                // is non-null.
                errorMessage?.let { ToastHelper.showToast(it) }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) return
                view?.dismissLoading()
                errorMessage?.let { ToastHelper.showToast(it) }
            }

            // An empty body or a network error dismisses the dialog without a toast.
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

    /**
     * Leaving the room here shows no tip.
     */
    override fun onRoomDestroy(roomId: String?) {
        exitRoom(false)
    }

    /**
     * Any room error also leaves the room without a tip.
     */
    override fun onError(code: Int, message: String?) {
        exitRoom(false)
    }

    /**
     * Copies each seat's mute flag onto the matching type 1 item. An empty seat list or no members
     * leaves the adapter untouched.
     */
    override fun onSeatListChange(seatList: MutableList<TRTCVoiceRoomDef.SeatInfo>?) {
        if (seatList.isNullOrEmpty()) return
        val control = view ?: return
        val adapter = control.getAdapter() as? MultiTypeAdapter<BeanDetailItemWrapper> ?: return
        val currentMembers = adapter.getTypeItems(TYPE_ANCHOR_USER)
        if (currentMembers.isEmpty()) return
        val uid = UserSession.getUser().uid
        //同步麦位上成员的禁麦状态
        for (seat in seatList) {
            // Null seat entries are skipped.
            if (seat ==null){
                continue
            }
            // Example: seat A is muted and seat B unmuted, and the session user sits on B. A's row
            // gets seatMute true, B's row gets false, and setMicMuted(false) runs once.
            for (memberWrapper in currentMembers) {
                val memberId = memberWrapper.user?.memberUid
                if (memberId == seat.userId) {
                    memberWrapper.user?.seatMute = seat.mute
                    // Only the user's own seat drives the local mic mute and the mic icon.
                    if (memberId == uid) {//设置自己的禁麦状态
                        RoomManager.setMicMuted(seat.mute)
                        view?.showMicState()
                    }
                }
            }
        }
        // A single full refresh runs after every seat has been applied.
        adapter.notifyDataSetChanged()
    }
}
