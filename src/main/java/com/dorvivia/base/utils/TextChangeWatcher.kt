/*
 * A TextWatcher that debounces edits. When an edit actually changes the text, textCallback fires
 * at once and callback fires 500 ms later on the main thread. Each further change cancels and
 * restarts that delay.
 */
package com.dorvivia.base.utils

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

class TextChangeWatcher(val callback: (text: String) -> Unit = {}) :
    TextWatcher {
    private var beforeText = ""
    private var currentText = ""
    private var afterTextChangedCallback: ((Editable?) -> Unit) = {}
    private var beforeTextChangedCallback: ((s: CharSequence?, start: Int, count: Int, after: Int) -> Unit) =
        { s, start, count, after -> }
    private var onTextChangedCallback: ((s: CharSequence?, start: Int, before: Int, count: Int) -> Unit) =
        { s, start, before, count -> }

    var textCallback: ((text: String) -> Unit) = {}

    private val mainHandler = Handler(Looper.getMainLooper())
    override fun afterTextChanged(s: Editable?) {
        currentText = s?.toString() ?: ""
        // beforeText is captured in beforeTextChanged, so an edit that leaves the text the same,
        // such as replacing a character with itself, triggers neither callback.
        if (currentText != beforeText) {
            // Clears every pending post on this handler, and only this method posts to it.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.postDelayed({ callback.invoke(currentText) }, 500)
            textCallback.invoke(currentText)
        }
        afterTextChangedCallback.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeText = s?.toString() ?: ""
        beforeTextChangedCallback.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChangedCallback.invoke(s, start, before, count)
    }
}
