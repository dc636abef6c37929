/*
 * Uploads device and app details to the server, keyed by the push registration id. report does
 * nothing after a successful upload or while no registration id exists, so it can be called
 * repeatedly. postDeviceInfo builds the field map and enqueues the request; the callback marks
 * success.
 */
package com.dorvivia.main.app

import android.os.Build
import com.dorvivia.base.AppContext
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.utils.DeviceUtils
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.main.MiscApi
import com.dorvivia.main.push.PushManager
import java.util.HashMap
import java.util.TimeZone

object DeviceInfoReporter {

    private var reported = false

    fun report() {
        if (reported) return
        // 获取设备唯一标识符
        val deviceToken = PushManager.getRegistrationId() ?: return
        postDeviceInfo(deviceToken)
    }

    private fun postDeviceInfo(deviceToken: String) {
        val map : HashMap<String, String?> = HashMap()
        map["build"] = DeviceUtils.getBuildNumber(AppContext.getContext())
        map["channel"] = AppContext.channel
        map["clientVersion"] = DeviceUtils.getVersionName(AppContext.getContext()) ?: ""
        map["deviceToken"] = deviceToken
        map["osVersion"] = Build.VERSION.RELEASE
        map["phoneModel"] = Build.MODEL
        map["platform"] = "android"
        // Short zone name for standard time, ignoring daylight saving.
        map["timezone"] = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
        if (AppContext.isDebuggable()) {
            map.forEach {
                LogUtils.logInfo("SystemRequest", "map[${it.key}] = ${it.value}")
            }
        }
        val requestBody = RequestBodies.toRequestBody(map)
        val miscApi = ApiFactory.create(MiscApi::class.java)
        miscApi.uploadUserClient(requestBody).enqueue(DeviceInfoCallback(false, false))
    }

    class DeviceInfoCallback constructor(
        handleTokenInvalid: Boolean, showNetworkError: Boolean
    ) : HttpCallback<Any>(handleTokenInvalid, showNetworkError) {
        override fun onSuccess(requestResult: Any?) {
            // Set only on success, so after a failed request the next report call sends again.
            reported = true
        }
    }
}
