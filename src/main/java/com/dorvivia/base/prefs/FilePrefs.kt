/*
 * Wraps a private SharedPreferences file named by fileName, opened once in the constructor; writes
 * use apply, and create simply calls the constructor.
 */
package com.dorvivia.base.prefs

import android.content.Context
import android.content.SharedPreferences
import com.dorvivia.base.AppContext

class FilePrefs constructor(private val fileName: String) {
    private val preferences: SharedPreferences

    init {
        // MODE_PRIVATE limits the file to this app.
        preferences = AppContext.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    @Synchronized
    fun putString(key: String?, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun getString(key: String?, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun remove(key: String?) {
        preferences.edit().remove(key).apply()
    }

    companion object {
        fun create(fileName: String): FilePrefs = FilePrefs(fileName)
    }
}
