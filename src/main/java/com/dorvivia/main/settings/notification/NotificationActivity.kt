/*
 * Lets the user switch push notifications on or off. The switch image is first drawn from the
 * locally cached PushSettings flag, then the presenter fetches the server's value and calls
 * setPushEnabled with it. A tap asks the presenter to save the opposite of the cached flag, and
 * onNotificationSaved redraws the switch once the save succeeds. PushSettings is the shared state:
 * the presenter writes it after each successful fetch or save, and the click handler reads it.
 */
package com.dorvivia.main.settings.notification

import android.os.Bundle
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvivia.base.PushSettings
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R

@Route(path = "/main/settings/notification")
class NotificationActivity : MvpActivity<NotificationPresenter>(), NotificationSettingsView {

    override fun createPresenter(): NotificationPresenter {
        return NotificationPresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_notification)
        val topLayout = findViewById<TopLayout>(R.id.top_layout_notification)
        if (topLayout != null) {
            topLayout.setLeftImageClickListener { v -> onBackPressed() }
        }

        // init status
        setSwitchImage(PushSettings.isPushEnabled())
        presenterOf(this).fetchNotificationStatus()

        // set listeners
        val ivSwitch = findViewById<ImageView>(R.id.iv_notification_switch)
        if (ivSwitch != null) {
            ivSwitch.setOnClickListener { v ->
                if (ClickUtils.isFastClick()) return@setOnClickListener
                var enabled = PushSettings.isPushEnabled()
                presenterOf(this).updateNotificationStatus(!enabled)
            }
        }
    }

    /**
     * The right-side drawable marks on and the left-side drawable marks off.
     */
    private fun setSwitchImage(enabled: Boolean) {
        if (enabled) {
            val ivSwitch = findViewById<ImageView>(R.id.iv_notification_switch)
            if (ivSwitch != null) ivSwitch.setImageResource(R.drawable.main_switch_right)
        } else {
            val ivSwitch = findViewById<ImageView>(R.id.iv_notification_switch)
            if (ivSwitch != null) ivSwitch.setImageResource(R.drawable.main_switch_left)
        }
    }

    override fun setPushEnabled(enabled: Boolean) {
        setSwitchImage(enabled)
    }

    override fun onNotificationSaved(enabled: Boolean) {
        setSwitchImage(enabled)
    }

    companion object {
        fun presenterOf(activity: NotificationActivity): NotificationPresenter {
            return activity.presenter!!
        }
    }
}
