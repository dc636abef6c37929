/*
 * Shows a system notification for a room invitation, and tapping it opens HomeActivity with the
 * invite details as extras. A counter shared across calls gives each notification and its
 * PendingIntent a distinct number, so earlier invites stay on screen with their own extras.
 */
package com.dorvivia.main.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import cn.jpush.android.api.CustomMessage
import com.dorvivia.base.AppContext
import com.dorvivia.main.bean.BeanPushExtra
import com.dorvivia.main.home.HomeActivity
import com.shierke.shangzuo.R

object PushNotifier {
    /**
     * Starts at 1 and grows by one per notification; it starts again from 1 whenever the process
     * restarts.
     */
    private var notificationId: Int = 1

    fun showInviteNotification(message: CustomMessage, extra: BeanPushExtra) {
        val notificationManager = AppContext.getContext()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId: String = "com.example.channel"

        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0以上需要特殊处理
            val channel = NotificationChannel(
                channelId,
                AppContext.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Creating a channel that already exists with the same values does nothing, so this
            // can run on every call.
            notificationManager.createNotificationChannel(channel)
            builder = NotificationCompat.Builder(AppContext.getContext(), channelId)
        } else {
            builder = NotificationCompat.Builder(AppContext.getContext())
        }

        val intent = Intent(AppContext.getContext(), HomeActivity::class.java)
        // These extras are the only invite data the tapped notification carries; null fields are
        // put in as they are.
        intent.putExtra("key_push_invite", true)
        intent.putExtra("key_nickname", extra.nickname)
        intent.putExtra("key_room_title", extra.roomtitle)
        intent.putExtra("key_room_id", extra.roomId)
        intent.putExtra("key_type", extra.type)
        intent.putExtra("key_member_uid", extra.memberuid)

        // Using notificationId as the request code keeps each PendingIntent separate. With one
        // shared code, FLAG_UPDATE_CURRENT would overwrite the extras of older notifications with
        // the newest invite. FLAG_IMMUTABLE is required when targeting Android 12 or later.
        val pi =
            PendingIntent.getActivity(
                AppContext.getContext(),
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        // Auto-cancel removes the notification once tapped, and DEFAULT_ALL adds the default
        // sound, vibration and lights.
        val notification =
            builder
                .setContentTitle(message.title)
                .setTicker(message.title)
                .setContentText(message.message)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pi)
                .setDefaults(android.app.Notification.DEFAULT_ALL)
                .build()

        // 发起通知
        //通知id需保持唯一
        notificationManager.notify(notificationId++, notification)
    }
}
