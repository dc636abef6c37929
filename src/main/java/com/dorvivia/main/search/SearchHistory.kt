/*
 * Stores the list as one JSON array string under one key; saveKeyword reads it through
 * getKeywords, changes it and writes all of it back.
 */
package com.dorvivia.main.search

import android.content.Context
import com.dorvivia.base.AppContext
import org.json.JSONArray

/**
 * The latest search keywords, newest first and each once, kept in private preferences.
 */
object SearchHistory {
    private const val PREFS = "search_history"
    private const val KEY_KEYWORDS = "keywords"
    private const val MAX_COUNT = 10

    private val prefs
        get() = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun saveKeyword(keyword: String) {
        val keywords = getKeywords().toMutableList()
        // A repeated keyword moves to the front instead of appearing twice, and an eleventh new
        // keyword drops the oldest through take(MAX_COUNT).
        keywords.remove(keyword)
        keywords.add(0, keyword)
        prefs.edit().putString(KEY_KEYWORDS, JSONArray(keywords.take(MAX_COUNT)).toString()).apply()
    }

    fun getKeywords(): List<String> {
        val array = JSONArray(prefs.getString(KEY_KEYWORDS, null) ?: "[]")
        return (0 until array.length()).map { array.getString(it) }
    }
}
