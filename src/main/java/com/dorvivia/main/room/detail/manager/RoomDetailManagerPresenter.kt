/*
 * Presenter for a room manager's actions on the room detail page: muting a seat, removing a member
 * from the mic, sending a member request and closing the room. Actions go out either as tracked
 * RoomApi calls enqueued with an HttpCallback or through RoomManager with a lambda callback, and
 * results are shown through the inherited view, which may be null. Removal has two steps: the
 * kickLeaveMc request runs first, and only when it succeeds does KickUserCallback find the
 * member's seat in the adapter and call RoomManager.kickSeat. Room errors and room-destroy events
 * both lead to destroyRoom, which ends with the page closing.
 */
package com.dorvivia.main.room.detail.manager

import com.dorvivia.base.AppContext
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.adapter.MultiTypeAdapter
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.RoomApi
import com.dorvivia.main.bean.BeanDetailItemWrapper
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_ANCHOR_USER
import com.dorvivia.main.bean.BeanDetailUser
import com.dorvivia.main.room.HeartbeatManager
import com.dorvivia.main.room.detail.RoomDetailPresenter
import com.dorvivia.main.room.manager.RoomManager
import com.shierke.shangzuo.R

class RoomDetailManagerPresenter : RoomDetailPresenter() {

    /**
     * The callback's two booleans are both true when the seat was muted and both false otherwise,
     * and the message is whatever RoomManager returned.
     */
    fun muteSeat(item: BeanDetailItemWrapper, callback: ((Boolean, Boolean, String?) -> Unit)) {
        // With no user on the item the method returns without invoking the callback at all.
        val user = item.user ?: return
        val seatIndex = user.seatIndex
        // A user who holds no seat gets (false, false, null) at once, and RoomManager is never
        // contacted.
        if (seatIndex == BeanDetailUser.INVALID_SEAT_INDEX) {
            callback.invoke(false, false, null)
            return
        }
        // 禁言麦位
        RoomManager.muteSeat(seatIndex, true) { success: Boolean, msg: String? ->
            if (success) {
                // The flag is set on the shared user object before refreshItem so the redrawn row
                // shows the seat as muted.
                user.seatMute = true
                callback.invoke(true, true, msg)
                // 刷新item信息
                val adapter = view?.getAdapter()
                // The row is redrawn only when the adapter is a MultiTypeAdapter; otherwise only
                // the callback reports the change.
                if (adapter is MultiTypeAdapter) {
                    adapter.refreshItem(item)
                }
            } else {
                callback.invoke(false, false, msg)
                ToastHelper.show(R.string.room_set_seat_mute_failure)
            }
        }
    }

    /**
     * Every result handler is empty, so apart from what the base class does with the two
     * constructor flags, the outcome of the close request is ignored.
     */
    class DestroyRoomCallback(
        showProgress: Boolean,
        exitActivityIfCodeError: Boolean
    ) : HttpCallback<Any>(showProgress, exitActivityIfCodeError) {
        override fun onSuccess(data: Any?) {}
        override fun onCodeFailure(code: String) {}
        override fun onError(t: Throwable) {}
        override fun onNetworkError() {}
        override fun onBodyEmpty() {}
    }

    /**
     * Used with both flags false, so the request runs without progress and its outcome is ignored.
     */
    class SilentRequestCallback(
            showProgress: Boolean,
            exitActivityIfCodeError: Boolean
    ) : HttpCallback<Any>(showProgress, exitActivityIfCodeError) {
        override fun onSuccess(data: Any?) {}
        override fun onCodeFailure(code: String) {}
        override fun onError(t: Throwable) {}
        override fun onNetworkError() {}
        override fun onBodyEmpty() {}
    }

    fun destroyRoom() {
        // The close request is only enqueued, not awaited; the heartbeat stop and RoomManager
        // teardown below go ahead at once, whatever the server answers.
        ApiFactory.create(RoomApi::class.java).closeRoom()
                .apply {
                    trackCall(this)
                }.enqueue(DestroyRoomCallback(showProgress = true, exitActivityIfCodeError = true))
        HeartbeatManager.stop()
        view?.showLoading(true)
        // 关闭房间
        RoomManager.destroyRoom { success: Boolean, msg: String? ->
            LogUtils.logInfo("RoomDetailManagerPresenter", "destroy room,success:$success,msg:$msg")
            view?.hideLoading()
            // The page finishes whether destroyRoom succeeded or not.
            view?.close()
        }
    }

    /**
     * Inner so it can reach the presenter's view and isViewGone from the network callback thread.
     */
    inner class KickUserCallback(
            // 被踢的用户uid
            private val memberUid: String,
            private val successMessage: String,
            private val failureMessage: String,
            showProgress: Boolean,
            exitActivityIfCodeError: Boolean
    ) : HttpCallback<Any>(showProgress, exitActivityIfCodeError) {
        override fun onSuccess(data: Any?) {
            // The page may already be gone when the response arrives; every handler checks this
            // before touching the view.
            if (isViewGone()) {
                return
            }
            view?.hideLoading()
            val roomAdapter = view?.getAdapter()
            if (roomAdapter is MultiTypeAdapter) {
                // Only anchor-user rows are searched. Example: removing memberUid "u2" while the
                // second anchor row holds "u2" on seat 3 leads to kickSeat(3).
                val wrappers = roomAdapter.getTypeItems(TYPE_ANCHOR_USER)
                if (wrappers.isEmpty()) return
                for (i in 0 until wrappers.size) {
                    val wrapper = wrappers[i]
                    LogUtils.logInfo("RoomDetailManagerPresenter", "kickSeat:::${memberUid},${wrapper.user?.memberUid}")
                    val user = wrapper.user ?: continue
                    if (memberUid == user.memberUid) {
                        LogUtils.logInfo("RoomDetailManagerPresenter", "kickSeat:::iuid == user.memberUid")
                        RoomManager.kickSeat(user.seatIndex) { success: Boolean, msg: String? ->
                            LogUtils.logInfo("RoomDetailManagerPresenter", "kickSeat:::success:$success,msg:$msg")
                            if (success) {
                                ToastHelper.show(successMessage)
                            } else {
                                ToastHelper.show(failureMessage)
                            }
                        }
                        // Stops at the first matching row, so one request leads to at most one
                        // kickSeat; if no row matches, only the loading indicator is hidden.
                        return
                    }
                }
            }
        }

        override fun onCodeFailure(code: String) {
            if (isViewGone()) {
                return
            }
            view?.hideLoading()
            // errorMessage comes from the base callback; nothing is shown when it is null.
            errorMessage?.let {
                ToastHelper.show(it)
            }
        }

        override fun onError(t: Throwable) {
            if (isViewGone()) {
                return
            }
            view?.hideLoading()
            errorMessage?.let {
                ToastHelper.show(it)
            }
        }

        /**
         * Network and empty-body results only clear the loading state, with no toast here.
         */
        override fun onNetworkError() {
            if (isViewGone()) {
                return
            }
            view?.hideLoading()
        }

        override fun onBodyEmpty() {
            if (isViewGone()) {
                return
            }
            view?.hideLoading()
        }
    }

    /**
     * Returns silently when the user has no memberUid or the view gives no room id; both toast
     * texts are built with the nickname before the request goes out.
     */
    fun kickUser(user: BeanDetailUser) {
        val memberUid = user.memberUid ?: return
        val roomId = view?.getRoomId() ?: return
        val successMessage = String.format(AppContext.getString(R.string.room_kick_user_success_format), user.nickname)
        val failureMessage = String.format(AppContext.getString(R.string.room_kick_user_failure_format), user.nickname)
        view?.showLoading(true)
        val params = hashMapOf<String, Any?>(
                "memberUid" to memberUid,
                "roomId" to roomId
        )
        val requestBody = RequestBodies.toRequestBody( params)
        val call = ApiFactory.create(RoomApi::class.java).kickLeaveMc(requestBody).apply {
            trackCall(this)
        }
        call.enqueue(KickUserCallback(memberUid, successMessage, failureMessage, showProgress = true, exitActivityIfCodeError = true))
    }

    /**
     * No loading indicator is shown and any result is dropped by SilentRequestCallback.
     */
    fun blockMember(memberUid: String) {
        val roomId = view?.getRoomId() ?: return
        val params = hashMapOf<String, Any?>(
                "memberUid" to memberUid,
                "roomId" to roomId
        )
        val requestBody = RequestBodies.toRequestBody( params)
        val call = ApiFactory.create(RoomApi::class.java).inviteMc(requestBody).apply {
            trackCall(this)
        }
        call.enqueue(SilentRequestCallback(showProgress = false, exitActivityIfCodeError = false))
    }

    /**
     * Any reported room error tears the room down and closes the page.
     */
    override fun onError(code: Int, message: String?) {
        destroyRoom()
    }

    override fun onRoomDestroy(id: String?) {
        destroyRoom()
    }
}
