/*
 * Stores a single push switch in DefaultPrefs; the default passed to getBoolean is true, so a
 * fresh install reads enabled until setPushEnabled(false).
 */
package com.dorvivia.base

import com.dorvivia.base.prefs.DefaultPrefs

/**
 * The local push switch; on unless the user turns it off.
 */
object PushSettings {
    private const val KEY_PUSH_ENABLED = "key_push_enabled"

    @JvmStatic
    fun isPushEnabled(): Boolean = DefaultPrefs.instance.getBoolean(KEY_PUSH_ENABLED, true)

    @JvmStatic
    fun setPushEnabled(enabled: Boolean) = DefaultPrefs.instance.putBoolean(KEY_PUSH_ENABLED, enabled)
}
