/*
 * Receives JPush callbacks and acts only on custom messages whose extra JSON describes an
 * invitation. If the process is already running, the invite screen opens at once; otherwise a
 * system notification is posted through PushNotifier. Registration and notification arrivals are
 * only logged, and the other notification callbacks just defer to the base receiver.
 */
package com.dorvivia.main.push

import android.content.Context
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.main.app.ProcessStateChecker
import com.dorvivia.main.bean.BeanPushExtra
import com.dorvivia.main.room.invitation.invitation.room.InvitationEnterRoomActivity
import com.google.gson.Gson

class PushReceiver : JPushMessageReceiver() {
    override fun onRegister(context: Context?, registrationId: String?) {
        super.onRegister(context, registrationId)
        LogUtils.logInfo(TAG, "onRegister##$registrationId")
    }

    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        super.onMessage(context, customMessage)
        LogUtils.logInfo(TAG, "onMessage##$customMessage")
        if (customMessage == null) return
        // A message without extra JSON carries no invite and is dropped.
        val extraJson = customMessage.extra ?: return
        try {
            // A malformed payload throws here and is caught below, so a bad push is only logged.
            val extra = Gson().fromJson(extraJson, BeanPushExtra::class.java)
            if (extra == null || !extra.isInviteType()) return
            // A direct launch needs the room title, nickname and inviter uid. If any of them is
            // null, the invite is dropped without a notification.
            if (ProcessStateChecker.isProcessStarted()) {
                val roomId = extra.roomId
                val roomTitle = extra.roomtitle ?: return
                val nickname = extra.nickname ?: return
                val inviteUid = extra.memberuid ?: return
                InvitationEnterRoomActivity.start(
                    roomId,
                    roomTitle,
                    inviteUid,
                    nickname
                )
            } else {
                // This path passes the fields on without the null checks above.
                PushNotifier.showInviteNotification(customMessage, extra)
            }
        } catch (e: Exception) {
            LogUtils.logInfo(TAG, "onMessage#parse json error:$e")
        }
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        LogUtils.logInfo(TAG, "onNotifyMessageArrived##$message")
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
    }

    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageDismiss(context, message)
    }

    override fun onNotifyMessageUnShow(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageUnShow(context, message)
    }

    override fun onNotificationSettingsCheck(context: Context?, isOn: Boolean, source: Int) {
        super.onNotificationSettingsCheck(context, isOn, source)
    }

    companion object {
        private const val TAG = "PushReceiver"
    }
}
