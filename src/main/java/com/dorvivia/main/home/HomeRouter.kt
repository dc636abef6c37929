/*
 * Routes the home screen's incoming intents and back presses. handleIntent first reads an integer
 * action extra that can close home or start a login path, then falls through to a pending
 * deep-link room and finally a push-invite room, entering at most one room through EnterRoomFlow.
 * The flow is bound in onCreate and released in onDestroy, so room entry works only between those
 * calls. handleBackPress implements a two-second double-press-to-exit window.
 */
package com.dorvivia.main.home

import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.quicklogin.QuickLoginManager
import com.dorvivia.main.app.DeepLinkManager
import com.dorvivia.main.room.enterflow.EnterRoomFlow
import com.shierke.shangzuo.R

class HomeRouter(private val activity: HomeActivity) {


    private val enterFlow = EnterRoomFlow(false)
    /**
     * Time of the last exit prompt; starting at 0 makes the first press always prompt.
     */
    private var lastBackPressTime: Long = 0


    fun onCreate(savedInstanceState: Bundle?) {
        enterFlow.bind(activity, activity)
    }
    fun onDestroy() {
        enterFlow.release()
    }

    fun onNewIntent(intent: Intent?) {
        handleIntent(intent)
    }

    /**
     * True only for actions 2, 3 and 4, the ones handleIntent acts on; a missing extra reads as -1
     * and returns false.
     */
    fun hasHomeAction(intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }
        val action = intent.getIntExtra(
            "key_home_action",
            -1
        )
        return action == 2
                || action == 3
                || action == 4
    }

    fun handleIntent(intent: Intent?) {
        val action = intent?.getIntExtra(
            "key_home_action",
            -1
        )

        // Each handled action returns early, so neither a deep link nor a push invite is processed
        // in the same call.
        when (action) {
            // 关闭首页
            2 -> {
                activity.close()
                return
            }
            // 一键登录，预取失败时走手机号登录
            3 -> {
                val prefetchSucceeded = intent?.getBooleanExtra(
                    "key_home_prefetch_success",
                    false
                ) ?: false
                // Without the success flag, which defaults to false, the phone-login route opens
                // instead of one-click login.
                if (prefetchSucceeded) {
                    QuickLoginManager.showOneClickLogin()
                } else {
                    ARouter.getInstance()
                        .build("/main/user/login/phone")
                        .navigation(activity)
                }
                activity.close()
                return
            }
            // 打开登录页
            4 -> {
                ARouter.getInstance().build("/user/login").navigation(activity)
                activity.close()
                return
            }
            else -> {}
        }

        // A pending deep-link room takes precedence over a push invite and is cleared even when
        // its id is null, so it is never entered twice.
        if (DeepLinkManager.hasPendingRoomId()) {
            val pendingRoomId = DeepLinkManager.getPendingRoomId()
            if (pendingRoomId != null) {
                enterFlow.enterRoom(activity, pendingRoomId.toInt())
            }
            DeepLinkManager.clearPendingRoomId()
            return
        }

        if (intent != null && intent.getBooleanExtra("key_push_invite", false)) {
            val roomId = intent.getIntExtra("key_room_id", 0)
            // The room id defaults to 0, and non-positive ids are ignored, yet the invite branch
            // still returns.
            if (roomId > 0) {
                enterFlow.enterRoom(activity, roomId)
            }
            return
        }
    }

    fun handleBackPress(): Boolean {
        val currentTime = System.currentTimeMillis()
        // For example, after a prompt at t=10000 a press at 11500 (1500 ms later) returns false,
        // leaving the back press unconsumed, while a press at 12500 prompts again and resets the
        // timestamp.
        if (currentTime - lastBackPressTime > 2000) {
            ToastHelper.show(R.string.main_click_repeat_exit)
            lastBackPressTime = currentTime
            return true
        }
        return false
    }
}
