/*
 * Sets up Umeng analytics in two stages and sends events through MobclickAgent with the app
 * context. preInit runs on every call to initAnalytics. The full init adds logging, automatic page
 * collection and process events, and runs only once the agreement is accepted.
 */
package com.dorvivia.base

import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

// 友盟
object Analytics {
    fun initAnalytics() {
        if (AgreementSettings.isAgreed()) {
            preInit()
            init()
        } else {
            preInit()
        }
    }

    private fun preInit() {
        UMConfigure.preInit(AppContext.getContext(), "YOUR_UMENG_APP_KEY", AppContext.channel)
    }

    /**
     * Debug logging follows AppContext.isDebuggable, so AppContext must be initialized before this
     * runs.
     */
    fun init() {
        UMConfigure.init(
            AppContext.getContext(),
            "YOUR_UMENG_APP_KEY",
            AppContext.channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            "null"
        )
        UMConfigure.setLogEnabled(AppContext.isDebuggable())
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
    }

    fun trackEvent(eventId: String) {
        // Sends the event with an empty attribute map.
        trackEventWithValues(eventId, HashMap())
    }

    fun trackEventWithValues(eventId: String, value: HashMap<String, Any?>) {
        MobclickAgent.onEventObject(AppContext.getContext(), eventId, value)
    }
}
