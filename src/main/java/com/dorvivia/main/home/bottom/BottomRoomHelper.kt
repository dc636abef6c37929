/*
 * Runs the home bottom bar's room actions (close, leave) and its seated-user fetch. Close and
 * leave each send a server request, register it with the home presenter through trackCall, and
 * then ask RoomManager to end the local room session. Only RoomManager's result reaches
 * RoomActionCallback, because the server replies go to callbacks that do nothing. fetchRoomUsers
 * turns the five HttpCallback outcomes into one lambda call. It drops any outcome that arrives
 * once the activity is finishing or destroyed.
 */
package com.dorvivia.main.home.bottom

import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.main.RoomApi
import com.dorvivia.main.bean.BeanDetailUser
import com.dorvivia.main.home.HomeActivity
import com.dorvivia.main.room.HeartbeatManager
import com.dorvivia.main.room.manager.RoomManager

class BottomRoomHelper(
    val activity: HomeActivity,
    val callback: RoomActionCallback
) {

    /**
     * Every fetch callback checks this first, so onResult never runs against a finished or
     * destroyed activity.
     */
    private fun isActivityGone(): Boolean {
        return activity.isDestroyed || activity.isFinishing
    }

    /**
     * The server close request's outcome is ignored, because DestroyRoomCallback does nothing. The
     * loading indicator is hidden only when destroyRoom completes. The heartbeat is stopped
     * before that result is known.
     */
    fun destroyRoom() {
        val call = ApiFactory.create(RoomApi::class.java).closeRoom()
        activity.getHomePresenter().trackCall(call)
        call.enqueue(DestroyRoomCallback(true, true))
        HeartbeatManager.stop()
        activity.showLoading(true)
        // A true result is reported as code 0 and a false one as 4, after the loading indicator is
        // dismissed.
        RoomManager.destroyRoom { success, msg ->
            LogUtils.logInfo("BottomHelperRequest", "destroy room,success:${success},msg:${msg}")
            activity.dismissLoading()
            if (success) {
                callback.onDestroyResult(0, msg)
            } else {
                callback.onDestroyResult(4, msg)
            }
        }
    }

    /**
     * Follows the same order as destroyRoom: the leave request is sent with its reply ignored,
     * loading is shown, then RoomManager.exitRoom decides the reported code (true gives 0, false
     * gives 4). Unlike destroyRoom, this method does not stop HeartbeatManager.
     */
    fun exitRoom() {
        val call = ApiFactory.create(RoomApi::class.java).leaveRoom()
        activity.getHomePresenter().trackCall(call)
        call.enqueue(ExitRoomCallback(true, true))
        activity.showLoading(true)
        RoomManager.exitRoom { success, msg ->
            activity.dismissLoading()
            LogUtils.logInfo("BottomHelperRequest", "exitRoom,success:${success},msg:${msg}")
            if (success) {
                callback.onExitResult(0, msg)
            } else {
                callback.onExitResult(4, msg)
            }
        }
    }

    /**
     * onResult receives, in order: the list, the throwable, the server code, a network-failure
     * flag and a message. Each outcome fills only its own slots. For example, a network failure
     * gives (null, null, null, true, null), and an empty body gives all nulls with false.
     */
    fun fetchRoomUsers(roomId: Int, onResult: (ArrayList<BeanDetailUser>?, Throwable?, String?, Boolean, String?) -> Unit) {
        val call = ApiFactory.create(RoomApi::class.java).getMcUserList(roomId)
        activity.getHomePresenter().trackCall(call)
        call.enqueue(object : HttpCallback<ArrayList<BeanDetailUser>>(false, true) {
            override fun onSuccess(t: ArrayList<BeanDetailUser>?) {
                if (isActivityGone()) {
                    return
                }
                onResult(t, null, null, false, null)
            }

            override fun onCodeFailure(code: String) {
                if (isActivityGone()) {
                    return
                }
                // errorMessage is inherited from HttpCallback; it goes with the failure code here
                // and with the throwable in onError.
                onResult(null, null, code, false, errorMessage)
            }

            override fun onError(t: Throwable) {
                if (isActivityGone()) {
                    return
                }
                onResult(null, t, null, false, errorMessage)
            }

            override fun onBodyEmpty() {
                if (isActivityGone()) {
                    return
                }
                onResult(null, null, null, false, null)
            }

            override fun onNetworkError() {
                if (isActivityGone()) {
                    return
                }
                onResult(null, null, null, true, null)
            }
        })
    }

    /**
     * Both flags are passed straight to HttpCallback, and every override is empty, so nothing
     * reaches the caller from this request.
     */
    private class DestroyRoomCallback(
        handleTokenInvalid: Boolean,
        showNetworkError: Boolean
    ) : HttpCallback<Any>(handleTokenInvalid, showNetworkError) {
        override fun onSuccess(t: Any?) {
        }

        override fun onCodeFailure(code: String) {
        }

        override fun onError(t: Throwable) {
        }

        override fun onBodyEmpty() {
        }

        override fun onNetworkError() {
        }
    }

    /**
     * Mirrors DestroyRoomCallback for the leave request. Its reply is consumed with no effect, and
     * exitRoom's outcome comes only from RoomManager.
     */
    private class ExitRoomCallback(
        handleTokenInvalid: Boolean,
        showNetworkError: Boolean
    ) : HttpCallback<Any>(handleTokenInvalid, showNetworkError) {
        override fun onSuccess(t: Any?) {
        }

        override fun onCodeFailure(code: String) {
        }

        override fun onError(t: Throwable) {
        }

        override fun onBodyEmpty() {
        }

        override fun onNetworkError() {
        }
    }

    /**
     * HomeBottomController implements this and clears its avatar bar on either result, whatever
     * the code.
     */
    interface RoomActionCallback {
        fun onDestroyResult(code: Int, msg: String?)

        fun onExitResult(code: Int, msg: String?)
    }

    companion object
}
