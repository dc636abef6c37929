/*
 * Each opener builds an implicit intent and starts it only when resolveActivity finds a handler,
 * so a missing handler means doing nothing silently instead of raising an
 * ActivityNotFoundException.
 */
package com.dorvivia.base.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Hands the user over to system screens: app settings, the dialer, the app market.
 */
object AppSettings {
    @JvmStatic
    fun openAppSettings(activity: Activity) {
        // fromParts builds a package: URI naming this app, which tells the details screen which
        // app to show.
        start(activity, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }

    /**
     * url is parsed as given, so it must carry its scheme, such as tel: for the dialer; openMarket
     * takes its URI the same way.
     */
    @JvmStatic
    fun openDialer(activity: Activity, url: String) = start(activity, Intent(Intent.ACTION_DIAL, Uri.parse(url)))

    @JvmStatic
    fun openMarket(activity: Activity, url: String) = start(activity, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    @JvmStatic
    fun isIntentAvailable(context: Context, intent: Intent): Boolean =
        intent.resolveActivity(context.packageManager) != null

    private fun start(activity: Activity, intent: Intent) {
        if (isIntentAvailable(activity, intent)) activity.startActivity(intent)
    }
}
