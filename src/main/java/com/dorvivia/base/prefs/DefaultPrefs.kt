/*
 * Process-wide singleton over the app's default SharedPreferences, opened lazily through a
 * synchronized getter. Writes use apply, so they reach disk asynchronously; only the two put
 * methods are synchronized on the instance.
 */
package com.dorvivia.base.prefs

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.dorvivia.base.AppContext

class DefaultPrefs private constructor() {
    private var preferences: SharedPreferences? = null
        @Synchronized
        get() {
            // The first access opens the preferences from the app context, and later accesses
            // reuse the cached object.
            if (field == null)
                field = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext())
            return field
        }

    @Synchronized
    fun putString(key: String?, value: String?) {
        preferences!!.edit().putString(key, value).apply()
    }

    @Synchronized
    fun putBoolean(key: String?, value: Boolean) {
        preferences!!.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        return preferences!!.getBoolean(key, defaultValue)
    }

    fun remove(key: String?) {
        preferences!!.edit().remove(key).apply()
    }

    companion object {
        @JvmStatic
        val instance = DefaultPrefs()
    }
}
