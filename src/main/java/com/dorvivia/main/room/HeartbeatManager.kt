/*
 * Keeps a heartbeat request going while started. start sends one request at once and then posts
 * HeartbeatTask on a main-looper Handler, and each run sends another request and posts itself
 * again 60 seconds later. The running flag is the shared state checked by start, the task and
 * scheduleHeartbeat, so clearing it ends the chain. stop can be called directly or through a
 * HeartbeatStopEvent on the default EventBus, which this object subscribes to from start until
 * stop. Results are only logged, and no outcome stops or retries the cycle.
 */
package com.dorvivia.main.room

import android.os.Handler
import android.os.Looper
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.event.HeartbeatStopEvent
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.main.RoomApi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object HeartbeatManager {

    /**
     * Guards against a second start, which returns without sending a request or adding a second
     * chain of posts.
     */
    private var running = false
    private val handler = Handler(Looper.getMainLooper())

    fun start() {
        if (running) {
            return
        }
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        running = true
        sendHeartbeatRequest()
        scheduleHeartbeat()
    }

    // Sends a heartbeat and schedules the next one while running
    private object HeartbeatTask : Runnable {
        override fun run() {
            // A run that happens after stop sends nothing and does not reschedule.
            if (!running) {
                return
            }
            sendHeartbeatRequest()
            scheduleHeartbeat()
        }
    }

    fun stop() {
        running = false
        // A null token removes every pending post on this handler, including the queued
        // HeartbeatTask.
        handler.removeCallbacksAndMessages(null)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun scheduleHeartbeat() {
        if (!running) {
            return
        }
        // 60 * 1000 = 60000 ms, so requests go out at start, then at about 60 s, then at about 120
        // s, and so on.
        handler.postDelayed(HeartbeatTask, (60 * 1000).toLong())
    }

    private fun sendHeartbeatRequest() {
        // A new callback is created for each request, and the result does not affect scheduling.
        ApiFactory.create(RoomApi::class.java).heartbeat()
                .enqueue(HeartbeatCallback())
    }

    /**
     * The MAIN thread mode makes stop run on the main thread, the same thread that the handler
     * posts to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: HeartbeatStopEvent) {
        stop()
    }

    /**
     * Every outcome, including errors, is only written to the log.
     */
    private class HeartbeatCallback : HttpCallback<Any>(false, false) {

        override fun onSuccess(o: Any?) {
            LogUtils.logInfo(TAG, "executeInternal#onSuccess")
        }

        override fun onError(t: Throwable) {
            LogUtils.logInfo(TAG, "executeInternal#onFailure:$t,mMsg:$errorMessage")
        }

        override fun onCodeFailure(code: String) {
            LogUtils.logInfo(TAG, "executeInternal#onCodeFailure:$code,mMsg:$errorMessage")
        }

        override fun onBodyEmpty() {
            LogUtils.logInfo(TAG, "executeInternal#onBodyEmpty()")
        }

        override fun onNetworkError() {
            LogUtils.logInfo(TAG, "executeInternal#onNetworkError()")
        }

    }

    private const val TAG = "HeartHeatManager"

}
