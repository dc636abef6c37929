/*
 * Takes a user from tapping a voice room to that room's detail screen. It first asks for
 * microphone permission. Then, unless the user is already in that room, it requests the room info,
 * leaves any current room, fetches the IM user sign, logs into the SDK and enters as owner or
 * listener. Each step starts from the previous step's callback, so the order is fixed, and a
 * failure ends the chain with a failure toast. The host binds a loading view and an activity, and
 * every request is recorded so release can cancel it; the room info and user sign callbacks return
 * early once the binding is gone or the activity is inactive.
 */
package com.dorvivia.main.room.enterflow

import android.Manifest
import android.os.Handler
import android.os.Looper
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.AppContext
import com.dorvivia.base.UserSession
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.mvp.view.ActivityHost
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.permission.PermissionManager
import com.dorvivia.base.showNoAudioRecordPermissionDialog
import com.dorvivia.base.utils.DialogUtils
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.main.RoomApi
import com.dorvivia.main.bean.BeanDetailRoomInfo
import com.dorvivia.main.bean.BeanIMUserSign
import com.dorvivia.main.bean.BeanIMUserSignWrapper
import com.dorvivia.main.dialog.RemindDialog
import com.dorvivia.main.push.PushManager
import com.dorvivia.main.room.HeartbeatManager
import com.dorvivia.main.room.manager.RoomManager
import com.shierke.shangzuo.R
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDef
import com.tencent.liteav.trtcvoiceroom.model.impl.trtc.VoiceRoomTRTCService
import java.lang.ref.WeakReference
import retrofit2.Call

class EnterRoomFlow(
    val finishAfterEnter: Boolean = false  // 是否进入房间后关闭当前出发界面
) {

    /**
     * Shows and hides the spinner around each request; it is null before bind and after release,
     * and either case makes isInvalid true.
     */
    private var loading: ActivityHost? = null
    /**
     * Bound host whose active state gates the callbacks; it is separate from the activity passed
     * to enterRoom, which is the one finished and used for dialogs.
     */
    private var activity: BaseActivity? = null
    /**
     * Requests started by this flow, held through weak references, so an entry may read null once
     * its call is collected; cancelAllCalls skips those.
     */
    private val calls = ArrayList<WeakReference<Call<*>?>>()

    private var handler = Handler(Looper.getMainLooper())

    /**
     * Records a request for later cancellation; if the flow is already invalid, the request is
     * cancelled at once instead of being recorded.
     */
    private fun addCall(call: Call<*>?) {
        if (isInvalid()) {
            call?.cancel()
            return
        }
        calls.add(WeakReference(call))
    }

    /**
     * Cancels every recorded request that is still reachable and forgets all entries; nothing else
     * removes entries, so the list grows by one per request until release.
     */
    private fun cancelAllCalls() {
        calls.asSequence().forEach {
            it.get()?.cancel()
        }
        calls.clear()
    }

    /**
     * Must be called before enterRoom, because without a binding isInvalid is true and every
     * request is cancelled as it is recorded; both values are held until release.
     */
    fun bind(loading: ActivityHost, activity: BaseActivity) {
        this.loading = loading
        this.activity = activity
    }

    /**
     * Cancels recorded requests, drops queued handler messages and unbinds; afterwards isInvalid
     * is true, so late responses to the room info and user sign requests do nothing.
     */
    fun release() {
        cancelAllCalls()
        handler.removeCallbacksAndMessages(null)
        loading = null
        activity = null
    }

    /**
     * True when either binding is missing or the bound activity reports that it is not active.
     */
    private fun isInvalid(): Boolean {
        val activity = activity
        return loading == null || activity == null || !activity.isActive
    }

    /**
     * Entry point; only RECORD_AUDIO is requested, and a grant continues to openRoomDetail while a
     * refusal shows the no-permission dialog with an empty action.
     */
    fun enterRoom(activity: BaseActivity, roomId: Int) {
        val permissions = arrayListOf(Manifest.permission.RECORD_AUDIO)
        PermissionManager.requestPermissionsWithSettings(activity, permissions, false) { isSuccess: Boolean ->
            if (isSuccess) {
                openRoomDetail(activity, roomId)
            } else {
                activity.showNoAudioRecordPermissionDialog {}
            }
        }
    }

    /**
     * Re-entering the room the SDK is already in skips every request and navigates straight to its
     * detail page; any other room, or no current room, goes through fetchRoomDetail with the
     * current room passed along so it can be left first.
     */
    private fun openRoomDetail(activity: BaseActivity, roomId: Int) {
        val currentRoom = RoomManager.eventHandler.roomInfo
        val uid = UserSession.getUser().uid
        if (currentRoom != null && currentRoom.roomId == roomId) {
            // The owner restarts the heartbeat before returning to the manager page, while a
            // listener just reopens the user page.
            if (uid == currentRoom.ownerId) {
                HeartbeatManager.start()
                ARouter.getInstance()
                    .build("/main/room/detail/manager")
                    .withInt("key_room_id", roomId)
                    .withString("key_room_owner_id", currentRoom.ownerId)
                    .navigation()
                // finishAfterEnter closes the launching screen only after navigation has been
                // started.
                if (finishAfterEnter) {
                    activity.finish()
                }
            } else {
                ARouter.getInstance()
                    .build("/main/room/detail/user")
                    .withInt("key_room_id", roomId)
                    .withString("key_room_owner_id", currentRoom.ownerId)
                    .navigation()
                if (finishAfterEnter) {
                    activity.finish()
                }
            }
        } else {
            // Example: in room 5 and tapping room 7, currentRoom is room 5, which handleRoomInfo
            // leaves after room 7's info arrives.
            fetchRoomDetail(activity, roomId, currentRoom)
        }
    }

    /**
     * Callback for the server leave request in handleRoomInfo; it overrides nothing, so outcomes
     * are handled only by HttpCallback's own behaviour.
     */
    private class DefaultApiCallback : HttpCallback<Any?>(true, true)

    private fun fetchRoomDetail(activity: BaseActivity, roomId: Int, currentRoom: TRTCVoiceRoomDef.RoomInfo?) {
        /**
         * The spinner stays up until one of the callbacks below hides it.
         */
        loading?.showLoading(true)
        val call = ApiFactory.create(RoomApi::class.java).getRoomInfo(roomId)
        addCall(call)
        call.enqueue(object : HttpCallback<BeanDetailRoomInfo>(true, true){

            override fun onSuccess(data : BeanDetailRoomInfo?) {
                // After release, or once the host is inactive, the response is dropped, including
                // the spinner update.
                if (isInvalid()) {
                    return
                }
                loading?.hideLoading()
                if (data == null) {
                    ToastHelper.show(R.string.main_enter_room_failure)
                    return
                }
                // Only these four fields are carried forward; later steps read ownerUid and
                // roomId, and ownerUid decides between owner and listener entry.
                val enterRoomInfo = EnterRoomParams()
                enterRoomInfo.ownerUid = data.memberUid
                enterRoomInfo.roomId = data.roomId
                enterRoomInfo.notice = data.notice
                enterRoomInfo.title = data.title
                // A deleted room stops the flow: the dialog puts the room title into its formatted
                // message, and its button only dismisses it, so any current room is kept.
                if (data.deleted) {
                    val dialog = RemindDialog(activity)
                    val message = AppContext.getString(R.string.dialog_room_not_exists_format)
                    val confirm = AppContext.getString(R.string.dialog_i_know)
                    val format = String.format(message, data.title)
                    dialog.setMessage(format)
                    dialog.setButtonText(confirm)
                    dialog.setButtonClickListener(RemindDialog.OnButtonClickListener { remindDialog: RemindDialog?, view: View? ->
                        DialogUtils.dismissDialog(activity, dialog)
                    })
                    DialogUtils.showDialog(activity, dialog)
                } else {
                    // Leaving the current room comes before the user sign request; with no current
                    // room the flow goes there directly.
                    if (currentRoom != null) {
                        handleRoomInfo(activity, enterRoomInfo, currentRoom)
                    } else {
                        fetchUserSign(activity, enterRoomInfo)
                    }
                }
            }

            override fun onError(t: Throwable) {
                if (isInvalid()) {
                    return
                }
                loading?.hideLoading()
                ToastHelper.show(R.string.main_enter_room_failure)
            }

            override fun onCodeFailure(code: String) {
                if (isInvalid()) {
                    return
                }
                loading?.hideLoading()
                ToastHelper.show(R.string.main_enter_room_failure)
            }

            override fun onBodyEmpty() {
                if (isInvalid()) {
                    return
                }
                loading?.hideLoading()
                ToastHelper.show(R.string.main_enter_room_failure)
            }

            // With no connection the spinner clears but no failure toast is shown.
            override fun onNetworkError() {
                if (isInvalid()) {
                    return
                }
                loading?.hideLoading()
            }

        })
    }

    private fun handleRoomInfo(
        activity: BaseActivity,
        enterRoomInfo: EnterRoomParams,
        currentRoom: TRTCVoiceRoomDef.RoomInfo
    ) {
        // An owned current room is closed on the server and destroyed in the SDK; otherwise the
        // user leaves on the server and exits in the SDK. Either way fetchUserSign runs from the
        // SDK callback whatever its success, and the server request is not awaited.
        if (currentRoom.ownerId == UserSession.getUser().uid) {
            closeRoom(currentRoom.roomId)
            RoomManager.destroyRoom { success, msg ->
                fetchUserSign(activity, enterRoomInfo)
            }
        } else {
            val call = ApiFactory.create(RoomApi::class.java).leaveRoom()
            addCall(call)
            call.enqueue(DefaultApiCallback())
            RoomManager.exitRoom { success, msg ->
                fetchUserSign(activity, enterRoomInfo)
            }
        }
    }

    /**
     * Fetches the sign needed for the SDK login, with the spinner shown and responses dropped
     * after release just like the room info request.
     */
    private fun fetchUserSign(activity: BaseActivity, enterRoomInfo: EnterRoomParams) {
        loading?.showLoading(true)
        val call = ApiFactory.create(RoomApi::class.java).getImUserSign()
        addCall(call)
        call.enqueue(object : HttpCallback<BeanIMUserSignWrapper>(true, true) {
            override fun onSuccess(data : BeanIMUserSignWrapper?) {
                if (isInvalid()) {
                    return
                }
                loading?.hideLoading()
                val imUserSign = data?.imUserInfo
                val userSign = imUserSign?.sign
                // Both the wrapper's user info and its sign must be present; if either is missing,
                // the flow ends with the failure toast.
                if (imUserSign == null || userSign == null) {
                    ToastHelper.show(R.string.main_enter_room_failure)
                } else {
                    loginImSdk(activity, userSign, imUserSign, enterRoomInfo)
                }
            }

            override fun onError(t: Throwable) {
                if (isInvalid()) {
                    return
                }
                loading?.hideLoading()
                ToastHelper.show(R.string.main_enter_room_failure)
            }

            override fun onCodeFailure(code: String) {
                if (isInvalid()) {
                    return
                }
                loading?.hideLoading()
                ToastHelper.show(R.string.main_enter_room_failure)
            }

            override fun onBodyEmpty() {
                if (isInvalid()) {
                    return
                }
                loading?.hideLoading()
                ToastHelper.show(R.string.main_enter_room_failure)
            }

            override fun onNetworkError() {
                if (isInvalid()) {
                    return
                }
                loading?.hideLoading()
            }
        })
    }

    private fun loginImSdk(
        activity: BaseActivity,
        userSign: String,
        imUserSign: BeanIMUserSign,
        enterRoomInfo: EnterRoomParams
    ) {
        // Skips the SDK login when it is already logged in as this user.
        if (RoomManager.isLoggedInAs(UserSession.getUser().uid)) {
            LogUtils.logInfo(TAG, "executeSDKLogin::already login")
            enterRoomWithSign(activity, enterRoomInfo, imUserSign)
            return
        }
        loading?.showLoading(true)
        val userId = UserSession.getUser().uid
        val userInfo = UserSession.getUser().userInfo

        // The spinner is hidden and the profile is set whether or not login succeeded; only a
        // successful login continues to enterRoomWithSign.
        RoomManager.login(userId, userSign ) { success, msg ->
            loading?.hideLoading()
            LogUtils.logInfo(TAG, "sdk login,success:$success,msg:$msg")
            // Values from the sign response win over the local session: a null nickname there with
            // session nickname "nick" gives "nick", and with both null the result is empty.
            val nickname: String = imUserSign.nickname ?: userInfo?.nickname ?: ""
            val photo: String = imUserSign.photo ?: userInfo?.photo ?: ""
            // The profile result is only logged and does not gate entry.
            RoomManager.setSelfProfile(nickname, photo) { profileSuccess, profileMsg ->
                LogUtils.logInfo(TAG, "set profile(nickname:$nickname,photo:$photo),success:$profileSuccess,msg:$profileMsg")
            }
            if (success) {
                enterRoomWithSign(activity, enterRoomInfo, imUserSign)
            } else {
                ToastHelper.show(R.string.main_enter_room_failure)
            }
        }
    }

    private fun enterRoomWithSign(
        activity: BaseActivity,
        enterRoomInfo: EnterRoomParams,
        imUserSign: BeanIMUserSign
    ) {
        // The user's own room is entered directly as owner. Any
        // other room is first joined on the server, then in the SDK by JoinRoomCallback.
        if (enterRoomInfo.ownerUid == UserSession.getUser().uid) {
            joinRoom(activity, enterRoomInfo, imUserSign)
        } else {
            loading?.showLoading(true)
            val call = ApiFactory.create(RoomApi::class.java).joinRoom(enterRoomInfo.roomId)
            addCall(call)
            call.enqueue(JoinRoomCallback(enterRoomInfo, activity))
        }
    }

    /**
     * 加入房间（自己创建的房间）
     */
    private fun joinRoom(activity: BaseActivity, enterRoomInfo: EnterRoomParams, userSign: BeanIMUserSign) {
        // The owner takes seat index 0, then the heartbeat, microphone and anchor role start
        // before navigation. A failed enter or seat ends the flow with a toast; after a failed
        // seat the owner exits the room just entered.
        RoomManager.enterRoomAsOwner(enterRoomInfo.roomId, userSign.sign ?: "") { success, msg ->
            if (!success) {
                ToastHelper.show(R.string.main_enter_room_failure)
                return@enterRoomAsOwner
            }
            RoomManager.enterSeat(0) { seatSuccess, seatMsg ->
                if (!seatSuccess) {
                    ToastHelper.show(R.string.main_enter_room_failure)
                    // The exit result is ignored; the toast has already been shown.
                    RoomManager.exitRoom { _, _ -> }
                    return@enterSeat
                }
                HeartbeatManager.start()
                RoomManager.startMicrophone()
                VoiceRoomTRTCService.getInstance().switchToAnchor()
                //开通房间
                ARouter.getInstance()
                    .build("/main/room/detail/manager")
                    .withInt("key_room_id", enterRoomInfo.roomId)
                    .withString("key_room_owner_id", enterRoomInfo.ownerUid)
                    .navigation()
                // The push tag is keyed by room id and added only after navigation has started, on
                // both the owner and listener paths.
                PushManager.addTag(enterRoomInfo.roomId)
                if (finishAfterEnter) {
                    activity.finish()
                }
            }
        }
    }

    /**
     * 加入房间
     *
     */
    private inner class JoinRoomCallback(
        private val enterRoomInfo: EnterRoomParams,
        private val activity: BaseActivity
        ) :
        HttpCallback<Any?>(true, true) {


        /**
         * This is an inner class, so it reaches loading and finishAfterEnter, and it runs without
         * an isInvalid check. After the server join, the spinner is hidden before the SDK enter.
         * SDK success opens the user page and adds the push tag; SDK failure calls quitRoom and
         * shows the toast.
         */
        override fun onSuccess(data:Any?) {
            loading?.hideLoading()

            RoomManager.enterRoom(enterRoomInfo.roomId) { success, msg ->
                if (success) {
                    ARouter.getInstance()
                        .build("/main/room/detail/user")
                        .withInt("key_room_id", enterRoomInfo.roomId)
                        .withString("key_room_owner_id", enterRoomInfo.ownerUid)
                        .navigation()
                    PushManager.addTag(enterRoomInfo.roomId)
                    if (finishAfterEnter) {
                        activity.finish()
                    }
                } else {
                    quitRoom(enterRoomInfo.roomId)
                    ToastHelper.show(R.string.main_enter_room_failure)
                }
            }
        }

        /**
         * Every failure of the server join shows the toast, hides the spinner and still calls
         * quitRoom, matching the SDK failure branch of onSuccess.
         */
        override fun onError(t: Throwable) {
            ToastHelper.show(R.string.main_enter_room_failure)
            loading?.hideLoading()
            quitRoom(enterRoomInfo.roomId)
        }

        override fun onCodeFailure(code: String) {
            ToastHelper.show(R.string.main_enter_room_failure)
            loading?.hideLoading()
            quitRoom(enterRoomInfo.roomId)
        }

        override fun onBodyEmpty() {
            ToastHelper.show(R.string.main_enter_room_failure)
            loading?.hideLoading()
            quitRoom(enterRoomInfo.roomId)
        }

        override fun onNetworkError() {
            ToastHelper.show(R.string.main_enter_room_failure)
            loading?.hideLoading()
            quitRoom(enterRoomInfo.roomId)
        }
    }

    /**
     * 退出房间
     */
    private fun quitRoom(roomId: Int) {
        // Server leave whose result is not awaited; LeaveRoomCallback ignores every outcome, so
        // the caller's toast is the only feedback.
        val call = ApiFactory.create(RoomApi::class.java).leaveRoom()
        addCall(call)
        call.enqueue(LeaveRoomCallback())
    }

    /**
     * 关闭房间
     */
    private fun closeRoom(roomId: Int) {
        // roomId is not sent; closeRoom takes no arguments. CloseRoomCallback ignores every
        // outcome.
        val call = ApiFactory.create(RoomApi::class.java).closeRoom()
        addCall(call)
        call.enqueue(CloseRoomCallback())
    }

    companion object {
        /**
         * Log tag for the SDK login messages in loginImSdk.
         */
        private const val TAG = "EnterRoomFlow"

    }

    /**
     *  关闭房间的回调，结果不做处理
     */
    private  class CloseRoomCallback : HttpCallback<Any?>(false, false) {
        /**
         * With every override empty, closeRoom's outcome never reaches the user or the flow.
         */
        override fun onSuccess(data: Any?) {}

        override fun onCodeFailure(code: String) {}

        override fun onError(t: Throwable) {}

        override fun onBodyEmpty() {}

        override fun onNetworkError() {}
    }

    /**
     * 离开房间的回调，结果不做处理
     */
    private class LeaveRoomCallback : HttpCallback<Any?>(false, false) {
        /**
         * Used only by quitRoom; the leave request in handleRoomInfo uses DefaultApiCallback
         * instead.
         */
        override fun onSuccess(data: Any?) {}

        override fun onCodeFailure(code: String) {}

        override fun onError(t: Throwable) {}

        override fun onBodyEmpty() {}

        override fun onNetworkError() {}
    }
}
