/*
 * Creates a room through a chain of asynchronous steps, each started from the previous step's
 * success callback. The chain fetches an IM user signature, creates the room on the server, logs
 * in to the room SDK (skipped when already logged in as the session user), creates the SDK room
 * and takes seat 0. Failures before the server room exists only dismiss loading and toast.
 * Failures after it exists also close the server room through destroyCreatedRoom. Full success
 * starts the heartbeat, opens the manager screen, posts EventCreateRoom, adds a push tag, caches
 * the room info and closes the view.
 */
package com.dorvivia.main.room.create

import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.Analytics
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.main.RoomApi
import com.dorvivia.main.bean.BeanCachedCreateRoomInfo
import com.dorvivia.main.bean.BeanCreateRoomInfo
import com.dorvivia.main.bean.BeanDetailRoomInfo
import com.dorvivia.main.bean.BeanIMUserSign
import com.dorvivia.main.bean.BeanIMUserSignWrapper
import com.dorvivia.main.event.EventCreateRoom
import com.dorvivia.main.push.PushManager
import com.dorvivia.main.room.HeartbeatManager
import com.dorvivia.main.room.manager.RoomManager
import com.shierke.shangzuo.R
import org.greenrobot.eventbus.EventBus

class CreateRoomPresenter : BasePresenter<RoomCreateView>() {

    /**
     * Shows loading, which stays up until a failure path or the enterSeat callback dismisses it.
     * The signature fetched first is only needed for the SDK login two steps later.
     */
    fun createRoom(isPublic: Boolean, title: String) {
        view?.showLoading(true)
        val roomApi = ApiFactory.create(RoomApi::class.java)
        val call = roomApi.getImUserSign()
        // Each HTTP call in this presenter is passed to trackCall before it is enqueued.
        trackCall(call)
        call.enqueue(object : HttpCallback<BeanIMUserSignWrapper>(true, true) {

            override fun onSuccess(data: BeanIMUserSignWrapper?) {
                // Returning here while the view is gone stops the whole chain, because each later
                // step starts only from this success path.
                if (isViewGone()) {
                    return
                }
                val imUserInfo = data?.imUserInfo
                val sign = imUserInfo?.sign
                // Both the user info and its sign are required. Missing either one ends the flow
                // with the generic failure toast.
                if (imUserInfo == null || sign == null) {
                    view?.dismissLoading()
                    ToastHelper.showToast(R.string.room_create_failure)
                } else {
                    requestCreateRoom(sign, imUserInfo, isPublic, title)
                }
            }

            override fun onError(e: Throwable) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                ToastHelper.showToast(R.string.room_create_failure)
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                ToastHelper.showToast(R.string.room_create_failure)
            }

            override fun onBodyEmpty() {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                ToastHelper.showToast(R.string.room_create_failure)
            }

            // Unlike the other failure callbacks, a network error only dismisses loading and shows
            // no toast.
            override fun onNetworkError() {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
            }
        })
    }

    /**
     * Sends roomType, derived from isPublic by BeanDetailRoomInfo.toRoomType, and the raw title as
     * the body. userSign and imUserInfo are not sent here; they are carried through for the SDK
     * login.
     */
    private fun requestCreateRoom(userSign: String, imUserInfo: BeanIMUserSign, isPublic: Boolean, title: String) {
        val params = HashMap<String, Any?>()
        params["roomType"] = BeanDetailRoomInfo.toRoomType(isPublic)
        params["title"] = title
        val body = RequestBodies.toRequestBody(params)
        val roomApi = ApiFactory.create(RoomApi::class.java)
        val call = roomApi.createRoom(body)
        trackCall(call)
        call.enqueue(object : HttpCallback<BeanCreateRoomInfo>(true, true) {

            override fun onSuccess(data: BeanCreateRoomInfo?) {
                if (isViewGone()) {
                    return
                }
                if (data == null) {
                    view?.dismissLoading()
                    ToastHelper.showToast(R.string.room_create_failure)
                } else {
                    // The server room exists from this point, so every later failure path also
                    // calls destroyCreatedRoom.
                    executeSdkLogin(data, userSign, imUserInfo, isPublic, title)
                }
            }

            override fun onError(e: Throwable) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                // The local copy of the callback's errorMessage allows a smart-cast. A
                // server-supplied message is preferred over the generic failure text.
                val errorMessage = errorMessage
                if (errorMessage != null) {
                    ToastHelper.showToast(errorMessage)
                } else {
                    ToastHelper.showToast(R.string.room_create_failure)
                }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                val errorMessage = errorMessage
                if (errorMessage != null) {
                    ToastHelper.showToast(errorMessage)
                } else {
                    ToastHelper.showToast(R.string.room_create_failure)
                }
            }

            override fun onBodyEmpty() {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                ToastHelper.showToast(R.string.room_create_failure)
            }

            override fun onNetworkError() {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
            }
        })
    }

    private fun executeSdkLogin(data: BeanCreateRoomInfo, imSign: String, imUserInfo: BeanIMUserSign, isPublic: Boolean, title: String) {
        // Skips the SDK login and the profile update when the SDK is already logged in as this
        // user.
        if (RoomManager.isLoggedInAs(UserSession.getUser().uid)) {
            LogUtils.logInfo("CreateRoomPresenter", "executeSDKLogin::already login")
            // The avatar falls back from the IM photo to the session user's photo, then to "".
            // Nickname and profile are not touched on this path.
            createRoomInSdk(data, imUserInfo.photo ?: UserSession.getUser().userInfo?.photo ?: "", isPublic, title)
            return
        }
        val userId = UserSession.getUser().uid
        // Both the profile update and the success check below run inside this callback, so they
        // happen only after the login attempt returns.
        RoomManager.login(userId, imSign) { success, msg ->
            LogUtils.logInfo("CreateRoomPresenter", "sdk login,success:$success,msg:$msg")

            val userInfo = UserSession.getUser().userInfo
            val avatar = imUserInfo.photo ?: userInfo?.photo ?: ""
            val nickname = imUserInfo.nickname ?: userInfo?.nickname ?: ""
            // The profile update is fire-and-forget: it runs even when login failed, and its
            // result is only logged, never gating room creation.
            RoomManager.setSelfProfile(nickname, avatar) { success, msg ->
                LogUtils.logInfo("CreateRoomPresenter", "set profile(nickname:$nickname,photo:$avatar),success:$success,msg:$msg")
            }
            if (success) {
                createRoomInSdk(data, avatar, isPublic, title)
            } else {
                view?.dismissLoading()
                ToastHelper.showToast(R.string.room_create_failure)
                // The server room was already created, so it is closed once SDK login fails.
                destroyCreatedRoom(data)
            }
        }
    }

    private fun createRoomInSdk(data: BeanCreateRoomInfo, avatar: String, isPublic: Boolean, title: String) {
        // Passes the inverse of isPublic, along with mcCount and roomId from the server response.
        RoomManager.createRoom(data.roomId, title, avatar, !isPublic, data.mcCount) { success, msg ->
            LogUtils.logInfo("CreateRoomPresenter", "createRoom result#success:$success,msg:$msg")
            if (success) {
                val params = HashMap<String, Any?>()
                params["Type"] = if (isPublic) "Open" else "Private"
                // The analytics event is recorded once the SDK room exists, before the seat is
                // taken, so it fires even if enterSeat later fails.
                Analytics.trackEventWithValues("CreateRoom", params)
                RoomManager.enterSeat(0) { success, msg ->
                    view?.dismissLoading()
                    LogUtils.logInfo("CreateRoomPresenter", "enterSeat result#success:$success,msg:$msg")
                    if (success) {
                        // The heartbeat runs only once the seat is held. SilentCloseRoomCallback
                        // stops it after the server closes the room.
                        HeartbeatManager.start()
                        // Opens the manager screen for the new room, with the session user as
                        // owner.
                        ARouter.getInstance().build("/main/room/detail/manager")
                                .withInt("key_room_id", data.roomId)
                                .withString("key_room_owner_id", UserSession.getUser().uid)
                                .navigation()
                        EventBus.getDefault().post(EventCreateRoom.create())

                        PushManager.addTag(data.roomId)
                        val createRoomInfo = BeanCachedCreateRoomInfo()
                        createRoomInfo.mcCount = data.mcCount
                        // Cached as the inverse of isPublic, the same flag given to
                        // RoomManager.createRoom.
                        createRoomInfo.needRequest = !isPublic
                        createRoomInfo.photo = avatar
                        createRoomInfo.title = title
                        createRoomInfo.roomId = data.roomId
                        RoomManager.cacheCreateRoomInfo(createRoomInfo)
                        // Closing the view is the last step, after the cache is written.
                        view?.close()
                    } else {
                        ToastHelper.showToast(R.string.room_create_failure)
                        // A failed seat tears down both the SDK room, ignoring the result, and the
                        // server room.
                        RoomManager.destroyRoom { _, _ -> }
                        destroyCreatedRoom(data)
                    }
                }
            } else {
                view?.dismissLoading()
                ToastHelper.showToast(R.string.room_create_failure)
                destroyCreatedRoom(data)
            }
        }
    }

    /**
     * Closes the server room through SilentCloseRoomCallback, with no loading or error display
     * requested and no result reported to the view.
     */
    private fun destroyCreatedRoom(data: BeanCreateRoomInfo) {
        val roomApi = ApiFactory.create(RoomApi::class.java)
        val call = roomApi.closeRoom()
        trackCall(call)
        call.enqueue(SilentCloseRoomCallback(
                false,
                false
        ))
    }

    // Closes the room on the server without any user feedback; stops the heartbeat on success.
    class SilentCloseRoomCallback(showLoading: Boolean, showError: Boolean) : HttpCallback<Any>(showLoading, showError) {
        override fun onSuccess(data: Any?) {
            // This callback's only effect is stopping the heartbeat once the close succeeds.
            HeartbeatManager.stop()
        }

        /**
         * The remaining outcomes are ignored, so a failed close gives no feedback and no retry.
         */
        override fun onCodeFailure(code: String) {
        }

        override fun onError(t: Throwable) {
        }

        override fun onBodyEmpty() {
        }

        override fun onNetworkError() {
        }
    }
}
