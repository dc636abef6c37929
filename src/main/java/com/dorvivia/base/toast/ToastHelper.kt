/*
 * Every path ends in show(String), which drops null or empty text and posts the toast to a
 * main-thread handler, so even a call on the main thread returns before the toast appears.
 * Int.showToast treats the number as a string resource id, which is resolved to text on the
 * caller's thread.
 */
package com.dorvivia.base.toast

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.dorvivia.base.AppContext

/**
 * Short toasts from any thread, shown on the main thread.
 */
object ToastHelper {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(@StringRes resId: Int) = show(AppContext.getString(resId))

    @JvmStatic
    fun show(text: String?) {
        if (text.isNullOrEmpty()) return
        mainHandler.post { Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    fun showToast(@StringRes resId: Int) = show(resId)

    @JvmStatic
    fun showToast(text: String?) = show(text)
}

fun String.showToast() = ToastHelper.show(this)

fun Int.showToast() = ToastHelper.show(this)
