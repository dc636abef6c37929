/*
 * Wraps one shared TRTC voice room SDK instance in a single object and turns each SDK result code
 * into a success flag and a message for Kotlin lambda callbacks. Login has to succeed first: it
 * attaches the current RoomDelegateWrapper as the SDK delegate and records the user id that
 * isLoggedInAs checks. Local flags for mic mute, a pending mic request and sent invitation ids are
 * kept here, and resetState clears them all together. resetState runs on logout and release, and
 * again after destroyRoom or exitRoom report back. Title and notice edits are broadcast as
 * Gson-encoded custom messages keyed by the room id that the event handler holds.
 */
package com.dorvivia.main.room.manager

import com.dorvivia.base.AppContext
import com.dorvivia.base.UserSession
import com.dorvivia.base.event.HeartbeatStopEvent
import com.dorvivia.base.prefs.DefaultPrefs
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.main.bean.BeanCachedCreateRoomInfo
import com.dorvivia.main.bean.BeanCustomMessage
import com.dorvivia.main.push.PushManager
import com.google.gson.Gson
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoom
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomCallback
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDef
import com.tencent.liteav.trtcvoiceroom.model.impl.trtc.VoiceRoomTRTCService
import org.greenrobot.eventbus.EventBus

object RoomManager {
    // Placeholder for the TRTC SDKAppID of the debug build
    private const val TRTC_SDK_APP_ID_DEBUG = 0
    // Placeholder for the TRTC SDKAppID of the release build
    private const val TRTC_SDK_APP_ID_RELEASE = 0
    /**
     * Picked once when the object is first initialised, from the debuggable flag; it is only
     * passed to login.
     */
    private val SDK_APP_ID = if (AppContext.isDebuggable()) TRTC_SDK_APP_ID_DEBUG else TRTC_SDK_APP_ID_RELEASE
    /**
     * Set to true only by a successful login and cleared by resetState; isLoggedInAs needs both
     * this and loggedInUserId to match.
     */
    private var loggedIn = false
    private var loggedInUserId: String? = null
    private var micApplyPending = false
    private var micMuted = false
    /**
     * Ids returned by sendInvitation since the last reset, so hasPendingInvitation can tell
     * whether an id came from this client.
     */
    private val pendingInvitationIds = arrayListOf<String>()
    /**
     * Looked up on every access instead of being cached, so no reference is kept across the
     * destroySharedInstance call in resetState.
     */
    private val room: TRTCVoiceRoom
        get() = TRTCVoiceRoom.sharedInstance(AppContext.getContext())
    /**
     * resetState replaces this with a fresh wrapper, and only this object can do so; callers
     * register delegates through addEventListener rather than holding the wrapper.
     */
    var eventHandler = RoomDelegateWrapper()
        private set
    private var microphoneStarted = true

    /**
     * Serialises the info with Gson and stores it under key_create_room_info, replacing any
     * earlier entry; nothing in this object reads it back.
     */
    fun cacheCreateRoomInfo(info: BeanCachedCreateRoomInfo) {
        DefaultPrefs.instance.remove("key_create_room_info")
        val infoJsonStr = Gson().toJson(info)
        DefaultPrefs.instance.putString("key_create_room_info", infoJsonStr)
    }

    fun login(
        userId: String,
        userSig: String,
        callback: (success: Boolean, msg: String) -> Unit
    ) {
        LogUtils.logInfo("RoomManager", "loginVoiceRoom#userId:$userId")
        val room = this.room
        VoiceRoomTRTCService.getInstance().enableAudioEvaluation(true)
        // The delegate is set before login so that events from login onward reach the current
        // wrapper. Once resetState has swapped the wrapper, login must run again to attach the new
        // one.
        room.setDelegate(eventHandler)
        room.login(SDK_APP_ID, userId, userSig, object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo("RoomManager", "loginVoiceRoom#code:$code,msg:$msg")
                val success = code == 0
                // On failure the previous login state stays. For example, after a successful login
                // as "a" and a failed one as "b", isLoggedInAs("a") is still true.
                if (success) {
                    loggedIn = success
                    loggedInUserId = userId
                }
                callback.invoke(success, msg)
            }
        })
    }

    private fun destroyRoomInstance() {
        TRTCVoiceRoom.destroySharedInstance()
    }

    fun logout() {
        resetState()
    }

    fun release() {
        resetState()
    }

    /**
     * The SDK instance is destroyed first, then local flags and pending invitation ids are
     * cleared, and the heartbeat is told to stop. Listeners that do not report isOwner() are
     * dropped and must be added again.
     */
    private fun resetState() {
        destroyRoomInstance()
        EventBus.getDefault().post(HeartbeatStopEvent())
        this.loggedInUserId = null
        this.loggedIn = false
        this.micApplyPending = false
        this.micMuted = false
        this.pendingInvitationIds.clear()
        // Only delegates reporting isOwner() are carried over to the new handler
        val delegates = eventHandler.delegates
        eventHandler = RoomDelegateWrapper()
        for (delegate in delegates) {
            if (delegate.isOwner()) {
                eventHandler.addDelegate(delegate)
            }
        }
    }

    /**
     * Changed only through setMicApplyPending and cleared back to false by resetState.
     */
    fun isMicApplyPending(): Boolean {
        return micApplyPending
    }

    fun setMicApplyPending(value: Boolean) {
        micApplyPending = value
    }

    fun addEventListener(delegate: RoomManagerDelegate) {
        eventHandler.addDelegate(delegate)
    }

    fun removeEventListener(delegate: RoomManagerDelegate) {
        eventHandler.removeDelegate(delegate)
    }

    fun isLoggedInAs(userId: String?): Boolean {
        // A null argument returns false while logged in, because loggedInUserId is non-null
        // whenever loggedIn is true. After login as "u1", only "u1" returns true.
        return loggedIn && userId == loggedInUserId
    }

    fun setSelfProfile(
        userName: String?,
        avatarURL: String?,
        callback: (success: Boolean, msg: String) -> Unit
    ) {
        LogUtils.logInfo("RoomManager", "setSelfProfile#userName:$userName,avatarURL:$avatarURL")
        this.room.setSelfProfile(userName, avatarURL, object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo("RoomManager", "setSelfProfile#code:$code,msg:$msg")
                callback.invoke(code == 0, msg)
            }
        })
    }

    fun createRoom(
        roomId: Int,
        roomName: String,
        coverUrl: String,
        needRequest: Boolean,
        seatCount: Int,
        callback: (success: Boolean, msg: String) -> Unit
    ) {
        LogUtils.logInfo(
            "RoomManager",
            "createRoom#roomId:$roomId,\nroomName:$roomName,\ncoverUrl:$coverUrl,\nneedRequest:$needRequest,\nseatCount:$seatCount"
        )
        val room = this.room
        val param = TRTCVoiceRoomDef.RoomParam().apply {
            this.roomName = roomName
            this.coverUrl = coverUrl
            this.needRequest = needRequest
            // Only the seat count is sent; no per-seat layout is passed to the SDK.
            this.seatInfoList = null
            this.seatCount = seatCount
        }
        room.createRoom(roomId, param, object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo("RoomManager", "createRoom#code:$code,msg:$msg")
                callback.invoke(code == 0, msg)
            }
        })
    }

    fun enterSeat(seatIndex: Int, callback: (success: Boolean, msg: String) -> Unit) {
        LogUtils.logInfo("RoomManager", "enterSeat#seatIndex:$seatIndex")
        this.room.enterSeat(seatIndex, object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo("RoomManager", "enterSeat#code:$code,msg:$msg")
                callback.invoke(code == 0, msg)
            }
        })
    }

    fun leaveSeat(callback: (success: Boolean, msg: String) -> Unit) {
        this.room.leaveSeat(object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo("RoomManager", "leaveSeat#code:$code,msg:$msg")
                callback.invoke(code == 0, msg)
            }
        })
    }

    fun destroyRoom(callback: (success: Boolean, msg: String) -> Unit) {
        this.room.destroyRoom(object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo("RoomManager", "destroyRoom#code:$code,msg:$msg")
                // The caller is notified before the state is cleared, so isMicApplyPending and
                // isMicMuted still hold the old values inside the callback.
                callback.invoke(code == 0, msg)
                // The old wrapper is reset before resetState swaps in a new one, so delegates
                // carried over by isOwner() go to the new wrapper.
                eventHandler.reset()
                resetState()
            }
        })
        // Runs as soon as the request is issued, without waiting for the result, and removes the
        // push tag for the room id the handler currently holds.
        val roomId = eventHandler.roomInfo?.roomId
        if (roomId != null) {
            PushManager.removeTag(roomId)
        }
    }

    fun enterRoom(roomId: Int, callback: (success: Boolean, msg: String) -> Unit) {
        this.room.enterRoom(roomId, object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo("RoomManager", "enterRoom#roomId:$roomId,code:$code,msg:$msg")
                callback.invoke(code == 0, msg)
            }
        })
    }

    fun enterRoomAsOwner(
        roomId: Int,
        userSign: String,
        callback: (success: Boolean, msg: String) -> Unit
    ) {
        this.room.enterRoomOwner(roomId, userSign, object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo(
                    "RoomManager",
                    "enterRoomOwner#roomId:$roomId,code:$code,msg:$msg"
                )
                callback.invoke(code == 0, msg)
            }
        })
    }

    fun exitRoom(callback: (success: Boolean, msg: String) -> Unit) {
        this.room.exitRoom(object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo("RoomManager", "exitRoom#code:$code,msg:$msg")
                callback.invoke(code == 0, msg)
                // Same teardown order as destroyRoom: the caller is told first, then the old
                // wrapper is reset and all local state is cleared.
                eventHandler.reset()
                resetState()
            }
        })
        // The push tag is removed right after the exit request is issued, before its result
        // arrives.
        val roomId = eventHandler.roomInfo?.roomId
        if (roomId != null) {
            PushManager.removeTag(roomId)
        }
    }

    fun pickSeat(
        seatIndex: Int,
        userId: String,
        callback: (success: Boolean, msg: String) -> Unit
    ) {
        this.room.pickSeat(seatIndex, userId, object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo(
                    "RoomManager",
                    "pickSeat#seatIndex:$seatIndex,userId:$userId,code:$code,msg:$msg"
                )
                // A result code of -1 also counts as success here
                callback.invoke(code == 0 || code == -1, msg)
            }
        })
    }

    fun kickSeat(seatIndex: Int, callback: (success: Boolean, msg: String) -> Unit) {
        this.room.kickSeat(seatIndex, object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo("RoomManager", "kickSeat#seatIndex:$seatIndex,code:$code,msg:$msg")
                callback.invoke(code == 0, msg)
            }
        })
    }

    fun muteSeat(seatIndex: Int, isMute: Boolean, callback: (success: Boolean, msg: String) -> Unit) {
        this.room.muteSeat(seatIndex, isMute, object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo(
                    "RoomManager",
                    "muteSeat#seatIndex:$seatIndex,isMute:$isMute,code:$code,msg:$msg"
                )
                callback.invoke(code == 0, msg)
            }
        })
    }

    fun isMicMuted(): Boolean {
        return micMuted
    }

    fun setMicMuted(value: Boolean) {
        micMuted = value
    }

    /**
     * The local flag changes and the handler is told, using the current user's uid, before the SDK
     * mutes local audio. The new state is returned, so false becomes true on the first call and
     * back to false on the next.
     */
    fun toggleMicMute(): Boolean {
        val room = this.room
        val mute: Boolean = !isMicMuted()
        micMuted = mute
        eventHandler.onMicStateChanged(UserSession.getUser().uid, mute)
        room.muteLocalAudio(mute)
        return mute
    }

    /**
     * The target state comes from the local mic flag, not from the seat's own state. Unlike
     * toggleMicMute, the flag and the handler update only after the SDK reports code 0; on failure
     * nothing local changes.
     */
    fun toggleSeatMute(seatIndex: Int, callback: (success: Boolean, msg: String) -> Unit) {
        val room = this.room
        val mute: Boolean = !isMicMuted()
        room.muteSeat(seatIndex, mute, object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                if (code == 0) {
                    micMuted = mute
                    eventHandler.onMicStateChanged(UserSession.getUser().uid, mute)
                    callback.invoke(true, msg)
                } else {
                    callback.invoke(false, msg)
                }
            }
        })
    }

    fun sendInvitation(
        roomOwnerId: String,
        content: String,
        callback: (success: Boolean, msg: String) -> Unit
    ): String {
        val id = this.room.sendInvitation("ENTER_SEAT", roomOwnerId, content, object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo(
                    "RoomManager",
                    "sendInvitation#roomOwnerId:$roomOwnerId,content:$content,code:$code,msg:$msg"
                )
                callback.invoke(code == 0, msg)
            }
        })
        // The id is recorded as soon as the SDK call returns, before its callback runs, whatever
        // the outcome. It leaves the list only through removePendingInvitation or resetState.
        pendingInvitationIds.add(id)
        return id
    }

    /**
     * Null is ignored and an unknown id is a no-op. If the same id was added twice, one call
     * removes only the first copy.
     */
    fun removePendingInvitation(invitationId: String?) {
        if (invitationId == null) {
            return
        }
        pendingInvitationIds.remove(invitationId)
    }

    /**
     * Null always gives false; otherwise this is a linear search of the ids recorded by
     * sendInvitation.
     */
    fun hasPendingInvitation(invitationId: String?): Boolean {
        if (invitationId == null) {
            return false
        }
        return pendingInvitationIds.contains(invitationId)
    }

    fun sendInvitationToUser(
        roomOwnerId: String,
        targetId: String,
        content: String,
        callback: (success: Boolean, msg: String) -> Unit
    ): String {
        // The invitation goes to targetId, and roomOwnerId appears only in the log. The returned
        // id is not added to pendingInvitationIds, so hasPendingInvitation returns false for it.
        val id = this.room.sendInvitation(
            "ENTER_SEAT",
            targetId,
            content,
            object : TRTCVoiceRoomCallback.ActionCallback {
                override fun onCallback(code: Int, msg: String) {
                    LogUtils.logInfo(
                        "RoomManager",
                        "sendInvitation#roomOwnerId:$roomOwnerId,content:$content,code:$code,msg:$msg"
                    )
                    callback.invoke(code == 0, msg)
                }
            })
        return id
    }

    fun acceptInvitation(invitationId: String, callback: (success: Boolean, msg: String) -> Unit) {
        this.room.acceptInvitation(invitationId, object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo(
                    "RoomManager",
                    "acceptInvitation#invitationId:$invitationId,code:$code,msg:$msg"
                )
                callback.invoke(code == 0, msg)
            }
        })
    }

    fun rejectInvitation(invitationId: String, callback: (success: Boolean, msg: String) -> Unit) {
        this.room.rejectInvitation(invitationId, object : TRTCVoiceRoomCallback.ActionCallback {
            override fun onCallback(code: Int, msg: String) {
                LogUtils.logInfo(
                    "RoomManager",
                    "rejectInvitation#invitationId:$invitationId,code:$code,msg:$msg"
                )
                callback.invoke(code == 0, msg)
            }
        })
    }

    fun startMicrophone() {
        // The SDK call is made first and the local flag is set afterwards, with no result
        // callback.
        this.room.startMicrophone()
        microphoneStarted = true
    }

    /**
     * Does nothing when the handler holds no room info. Otherwise the local room name is updated
     * before the broadcast, and the null callback means the send result is not observed.
     */
    fun editRoomTitle(title: String) {
        val roomId = eventHandler.roomInfo?.roomId
        roomId?.let {
            eventHandler.roomInfo?.roomName = title
            val infoJsonStr = Gson().toJson(BeanCustomMessage(roomId, title))
            room.sendRoomCustomMsg("EDIT_TITLE", infoJsonStr, null)
        }
    }

    fun editRoomNotice(notice: String) {
        val roomId = eventHandler.roomInfo?.roomId
        roomId?.let {
            // Unlike editRoomTitle, the notice is only broadcast and is not stored in the
            // handler's room info.
            val infoJsonStr = Gson().toJson(BeanCustomMessage(roomId, notice))
            room.sendRoomCustomMsg("EDIT_NOTICE", infoJsonStr, null)
        }
    }
}
