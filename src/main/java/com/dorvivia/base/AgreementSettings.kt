/*
 * Persists one boolean flag through DefaultPrefs under a fixed key; a fresh install reads false
 * until setAgreed(true) is stored.
 */
package com.dorvivia.base

import com.dorvivia.base.prefs.DefaultPrefs

/**
 * Whether the user has accepted the privacy agreement; kept across restarts.
 */
object AgreementSettings {
    private const val KEY_AGREED = "key_privacy_agreed"

    @JvmStatic
    fun isAgreed(): Boolean = DefaultPrefs.instance.getBoolean(KEY_AGREED, false)

    @JvmStatic
    fun setAgreed(agreed: Boolean) = DefaultPrefs.instance.putBoolean(KEY_AGREED, agreed)
}
