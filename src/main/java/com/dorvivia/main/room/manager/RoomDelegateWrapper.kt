/*
 * Receives every TRTC voice-room and cloud callback, caches the room info, seat list and per-user
 * mute states, and forwards each callback to the registered RoomManagerDelegate list in insertion
 * order. Around that fan-out it adds its own handling. EDIT_TITLE and EDIT_NOTICE custom messages
 * become EventBus events, and ENTER_SEAT invitations are stored and open an apply screen. An
 * accepted invitation seats someone on the first free seat, and mic changes are synced to seats
 * when this user owns the room. Errors and room destruction call reset, which notifies delegates
 * and keeps only those whose isOwner() is true.
 */
package com.dorvivia.main.room.manager

import com.dorvivia.base.AppContext
import com.dorvivia.base.UserSession
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.main.bean.BeanCustomMessage
import com.dorvivia.main.bean.BeanInvitationContent
import com.dorvivia.main.event.EventRoomNoticeUpdate
import com.dorvivia.main.event.EventRoomTitleUpdate
import com.dorvivia.main.event.EventSeatChange
import com.dorvivia.main.push.PushManager
import com.dorvivia.main.room.apply.apply.ApplyMcActivity
import com.dorvivia.main.room.invitation.invitation.mic.InvitationApplyMcActivity
import com.google.gson.Gson
import com.shierke.shangzuo.R
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDef
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDelegate
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import org.greenrobot.eventbus.EventBus

class RoomDelegateWrapper : TRTCVoiceRoomDelegate, TRTCCloudListener() {
    /**
     * This is replaced on every onRoomInfoChange and cleared by reset. isRoomOwner compares its
     * ownerId with the signed-in user, and EDIT_TITLE messages change its roomName.
     */
    var roomInfo: TRTCVoiceRoomDef.RoomInfo? = null
    /**
     * Holds the list last passed to onSeatListChange, and a seat counts as free when its userId is
     * null or empty.
     */
    var seatList: MutableList<TRTCVoiceRoomDef.SeatInfo>? = null
        private set
    var isError: Boolean = false
        private set
    /**
     * Callbacks reach these in insertion order. Duplicates are not filtered, so a delegate added
     * twice is called twice.
     */
    val delegates = ArrayList<RoomManagerDelegate>()
    /**
     * Holds parsed ENTER_SEAT invitations keyed by invitation id until they are accepted, rejected
     * or cancelled, or until reset. onInviteeAccepted uses them to recover the nickname.
     */
    private val pendingInvitations = HashMap<String, BeanInvitationContent>()

    /**
     * 麦位列表中对应用户的语音状态
     */
    var userAudioStates = HashMap<String, Boolean>()
        private set

    fun addDelegate(delegate: RoomManagerDelegate) {
        delegates.add(delegate)
    }

    fun removeDelegate(delegate: RoomManagerDelegate) {
        delegates.remove(delegate)
    }

    fun clearDelegates() {
        delegates.clear()
    }

    fun reset() {
        // The push tag is removed while roomInfo still holds the room id; after the null
        // assignment below there would be no id to remove.
        roomInfo?.roomId?.let { PushManager.removeTag(it) }
        isError = false
        pendingInvitations.clear()
        roomInfo = null
        seatList = null
        userAudioStates.clear()
        for (delegate in delegates) {
            // Delegates are told before the list is pruned, so even those that are dropped receive
            // onRoomDestroyed.
            delegate.onRoomDestroyed()
        }
        // those that report isOwner() stay, for RoomManager.resetState to carry over
        delegates.retainAll { it.isOwner() }
    }

    override fun onError(errorCode: Int, errorMessage: String?) {
        if (debugEnabled) logCall("onError", "code:$errorCode, message:$errorMessage")
        // This is set before delegates are notified, so they read true during their callbacks.
        // reset below sets it back to false after logout has run.
        isError = true
        for (delegate in delegates) {
            delegate.onError(errorCode, errorMessage)
        }
        RoomManager.logout()
        reset()
    }

    override fun onWarning(warningCode: Int, warningMessage: String?) {
        if (debugEnabled) logCall("onWarning", "code:$warningCode, message:$warningMessage")
        for (delegate in delegates) {
            delegate.onWarning(warningCode, warningMessage)
        }
    }

    override fun onDebugLog(message: String?) {
        if (debugEnabled) logCall("onDebugLog", "message:$message")
        for (delegate in delegates) {
            delegate.onDebugLog(message)
        }
    }

    override fun onRoomDestroy(roomId: String?) {
        if (debugEnabled) logCall("onRoomDestroy", "roomId:$roomId")
        for (delegate in delegates) {
            delegate.onRoomDestroy(roomId)
        }
        // State is cleared only after the delegates have seen the event, and RoomManager.release
        // runs last.
        reset()
        RoomManager.release()
    }

    override fun onRoomInfoChange(roomInfo: TRTCVoiceRoomDef.RoomInfo?) {
        if (debugEnabled) logCall("onRoomInfoChange", "roomId:$roomInfo")
        this.roomInfo = roomInfo
        for (delegate in delegates) {
            delegate.onRoomInfoChange(roomInfo)
        }
    }

    override fun onSeatListChange(seatInfoList: MutableList<TRTCVoiceRoomDef.SeatInfo>?) {
        if (debugEnabled) {
            val builder = StringBuilder()
            seatInfoList?.forEach { builder.append(it?.toString()).append("\n") }
            logCall("onSeatListChange", builder.toString())
        }
        // Later invitation and mic handling scan this list for free seats and for the seat a user
        // holds.
        seatList = seatInfoList
        for (delegate in delegates) {
            delegate.onSeatListChange(seatInfoList)
        }
    }

    override fun onAnchorEnterSeat(index: Int, user: TRTCVoiceRoomDef.UserInfo?) {
        if (debugEnabled) logCall("onAnchorEnterSeat", "index:$index,user:$user")
        for (delegate in delegates) {
            delegate.onAnchorEnterSeat(index, user)
        }
        // Posted after the delegates run, with type 1 here and type 2 in onAnchorLeaveSeat,
        // carrying the user id or null.
        EventBus.getDefault().post(EventSeatChange.create(1, user?.userId))
    }

    override fun onAnchorLeaveSeat(index: Int, user: TRTCVoiceRoomDef.UserInfo?) {
        if (debugEnabled) logCall("onAnchorLeaveSeat", "index:$index,user:$user")
        // The leaving user's mute entry is dropped, and a null or empty id leaves the map
        // untouched.
        user?.userId?.let { if (it.isNotEmpty()) userAudioStates.remove(it) }
        for (delegate in delegates) {
            delegate.onAnchorLeaveSeat(index, user)
        }
        EventBus.getDefault().post(EventSeatChange.create(2, user?.userId))
    }

    override fun onSeatMute(index: Int, isMute: Boolean) {
        if (debugEnabled) logCall("onSeatMute", "index:$index,isMute:$isMute")
        for (delegate in delegates) {
            delegate.onSeatMute(index, isMute)
        }
    }

    override fun onSeatClose(index: Int, isClose: Boolean) {
        if (debugEnabled) logCall("onSeatClose", "index:$index,isClose:$isClose")
        for (delegate in delegates) {
            delegate.onSeatClose(index, isClose)
        }
    }

    override fun onAudienceEnter(userInfo: TRTCVoiceRoomDef.UserInfo?) {
        if (debugEnabled) logCall("onAudienceEnter", "userInfo:$userInfo")
        for (delegate in delegates) {
            delegate.onAudienceEnter(userInfo)
        }
    }

    override fun onAudienceExit(userInfo: TRTCVoiceRoomDef.UserInfo?) {
        if (debugEnabled) logCall("onAudienceExit", "userInfo:$userInfo")
        for (delegate in delegates) {
            delegate.onAudienceExit(userInfo)
        }
    }

    override fun onUserVolumeUpdate(userId: String?, volume: Int) {
        for (delegate in delegates) {
            delegate.onUserVolumeUpdate(userId, volume)
        }
    }

    override fun onRecvRoomTextMsg(message: String?, userInfo: TRTCVoiceRoomDef.UserInfo?) {
        if (debugEnabled) logCall("onRecvRoomTextMsg", "message:$message,userInfo:$userInfo")
        for (delegate in delegates) {
            delegate.onRecvRoomTextMsg(message, userInfo)
        }
    }

    override fun onRecvRoomCustomMsg(cmd: String?, message: String?, userInfo: TRTCVoiceRoomDef.UserInfo?) {
        if (debugEnabled) logCall("onRecvRoomCustomMsg", "cmd:$cmd,message:$message,userInfo:$userInfo")
        for (delegate in delegates) {
            delegate.onRecvRoomCustomMsg(cmd, message, userInfo)
        }
        // Delegates have already received the raw message, so a null cmd or message only stops the
        // parsing here.
        if (cmd == null || message == null) return
        try {
            val customMessage = Gson().fromJson(message, BeanCustomMessage::class.java)
            // A message without a roomId or content is ignored.
            val roomId = customMessage.roomId ?: return
            val content = customMessage.content ?: return
            when (cmd) {
                "EDIT_TITLE" -> {
                    // The cached name changes only when the cached room has this id, but the event
                    // is posted for any room id.
                    roomInfo?.takeIf { it.roomId == roomId }?.roomName = content
                    EventBus.getDefault().post(EventRoomTitleUpdate(roomId, content))
                }
                "EDIT_NOTICE" -> {
                    EventBus.getDefault().post(EventRoomNoticeUpdate(roomId, content))
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onReceiveNewInvitation(id: String?, inviter: String?, cmd: String?, content: String?) {
        if (debugEnabled) logCall("onReceiveNewInvitation", "id:$id,inviter:$inviter,cmd:$cmd,content:$content")
        for (delegate in delegates) {
            delegate.onReceiveNewInvitation(id, inviter, cmd, content)
        }
        // Only ENTER_SEAT invitations with an id and parsable content are stored and shown, and
        // other commands only reach the delegates.
        if ("ENTER_SEAT" == cmd && id != null && content != null) {
            BeanInvitationContent.parse(content)?.let {
                pendingInvitations[id] = it
                // The owner gets the screen that also receives the applicant's member uid, and
                // everyone else gets the invitation prompt. Null text fields are passed as empty
                // strings.
                if (isRoomOwner()) {
                    ApplyMcActivity.open(id, it.roomId, it.roomName
                            ?: "", it.memberUid ?: "", it.nickname ?: "")
                } else {
                    InvitationApplyMcActivity.start(id, it.roomId, it.roomName ?: "", it.nickname ?: "")
                }
            }
        }
    }

    override fun onInviteeAccepted(id: String?, invitee: String?) {
        if (debugEnabled) logCall("onInviteeAccepted", "id:$id,invitee:$invitee")
        for (delegate in delegates) {
            delegate.onInviteeAccepted(id, invitee)
        }
        // With no seat list the method ends here and leaves the invitation in pendingInvitations.
        val seats = seatList ?: return
        if (id != null && invitee != null) {
            val invitationContent = pendingInvitations[id]
            // The entry is removed before seating, so the map no longer holds it whatever the
            // outcome. A missing entry only means an empty nickname in the toasts.
            pendingInvitations.remove(id)
            if (isRoomOwner()) {
                // The scan picks the first free seat; for example, seats held by A, nobody and B
                // give index 1. That seat is unmuted, the invitee is then picked onto it, and the
                // return stops the scan so only one seat is used. The toast reports the
                // asynchronous pickSeat result.
                seats.forEachIndexed { index, info ->
                    if (info != null && (info.userId == null || info.userId.isEmpty())) {
                        RoomManager.muteSeat(index, false) { success, err ->
                            RoomManager.pickSeat(index, invitee) { success, err ->
                                val nickname = invitationContent?.nickname ?: ""
                                if (success) {
                                    ToastHelper.show(String.format(
                                            AppContext.getString(R.string.room_enter_seat_success_format), nickname))
                                } else {
                                    ToastHelper.show(String.format(
                                            AppContext.getString(R.string.room_enter_seat_failure_format), nickname))
                                }
                            }
                        }
                        return
                    }
                }
                // Reached only when no seat was free, so the nickname goes into the seats-full
                // message.
                val nickname = invitationContent?.nickname ?: ""
                ToastHelper.show(String.format(
                        AppContext.getString(R.string.room_seat_count_is_full_format), nickname))
            } else {
                // A non-owner whose invitation was accepted takes a seat itself. It uses the same
                // first-free-seat scan as the owner branch, unmutes that seat, then calls
                // enterSeat.
                RoomManager.removePendingInvitation(id)
                seats.forEachIndexed { index, info ->
                    if (info != null && (info.userId == null || info.userId.isEmpty())) {
                        RoomManager.muteSeat(index, false) { success, err ->
                            RoomManager.enterSeat(index) { success, err ->
                                if (success) {
                                    ToastHelper.show(R.string.room_enter_seat_success)
                                } else {
                                    ToastHelper.show(R.string.room_enter_seat_failure)
                                }
                            }
                        }
                        return
                    }
                }
                ToastHelper.show(R.string.room_seat_count_is_full)
            }
        }
    }

    override fun onInviteeRejected(id: String?, invitee: String?) {
        if (debugEnabled) logCall("onInviteeRejected", "id:$id,invitee:$invitee")
        // A rejected id that RoomManager still tracks clears the mic-apply pending flag before the
        // entry is dropped below.
        if (RoomManager.hasPendingInvitation(id)) {
            LogUtils.logInfo("RoomDelegateWrapper", "hasApplyMcInvitationId::$id")
            RoomManager.setMicApplyPending(false)
        }
        id?.let { pendingInvitations.remove(it) }
        for (delegate in delegates) {
            delegate.onInviteeRejected(id, invitee)
        }
        // Both the local map and RoomManager's record are cleared, and the delegates run between
        // the two removals.
        RoomManager.removePendingInvitation(id)
    }

    override fun onInvitationCancelled(id: String?, inviter: String?) {
        if (debugEnabled) logCall("onInvitationCancelled", "id:$id,inviter:$inviter")
        // The cleanup is the same as for a rejection, without touching the mic-apply flag.
        id?.let { pendingInvitations.remove(it) }
        for (delegate in delegates) {
            delegate.onInvitationCancelled(id, inviter)
        }
        RoomManager.removePendingInvitation(id)
    }

    private fun logCall(methodName: String, msg: String?) {
        LogUtils.logInfo("RoomDelegateWrapper", "methodName:$methodName -> $msg")
    }

    /**
     * False whenever no room info is cached.
     */
    private fun isRoomOwner(): Boolean = roomInfo?.let { UserSession.getUser().uid == it.ownerId } == true

    fun onMicStateChanged(userId: String, mute: Boolean) {
        // The state is stored as a mute flag, so true means the user is muted.
        userAudioStates[userId] = mute
        // The signed-in user's own change goes to RoomManager. Another user's change touches seats
        // only when this user owns the room.
        if (userId == UserSession.getUser().uid) {
            //自己
            RoomManager.setMicMuted(mute)
        } else if (isRoomOwner()) {
            //房主负责同步麦位状态
            //if user in some seat , mute or resume seat
            val seats = seatList ?: return
            // Every seat holding that user is muted or unmuted to match, and the result callback
            // is ignored.
            for ((index, info) in seats.withIndex()) {
                if (info != null && info.userId == userId) {
                    RoomManager.muteSeat(index, mute) { success, err -> }
                }
            }
        }
        // Delegates are notified in every case, after any seat updates have been requested.
        delegates.forEach { it.onMicStateChanged(userId, mute) }
    }

    override fun onUserAudioAvailable(userId: String?, available: Boolean) {
        LogUtils.logInfo("RoomDelegateWrapper", "RoomDelegateWrapper#onUserAudioAvailable(),userId:$userId,available:$available")
        if (userId == null) return
        // Availability is inverted into a mute flag, so available true becomes mute false.
        // Delegates therefore get onMicStateChanged first and onUserAudioAvailable second.
        onMicStateChanged(userId, !available)
        delegates.forEach { it.onUserAudioAvailable(userId, available) }
    }

    override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?, totalVolume: Int) {
        for (delegate in delegates) {
            delegate.onUserVoiceVolume(userVolumes, totalVolume)
        }
    }

    companion object {
        /**
         * The value is read once when the companion object is initialised, so later changes to
         * LogUtils' loggable setting are not seen here.
         */
        private val debugEnabled = LogUtils.getLoggable()
    }
}
