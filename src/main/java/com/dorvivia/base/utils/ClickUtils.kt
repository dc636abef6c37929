/*
 * One timer is shared by every caller: taps at 1000, 1300 and 1600 ms come out not fast, fast and
 * not fast, because a fast tap does not move lastClickTime.
 */
package com.dorvivia.base.utils

import android.os.SystemClock

/**
 * Debounce for taps: a second tap within [INTERVAL] ms counts as a fast click.
 */
object ClickUtils {
    private const val INTERVAL = 500L
    private var lastClickTime = 0L

    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = lastClickTime != 0L && now - lastClickTime in 0 until INTERVAL
        if (!fast) lastClickTime = now
        return fast
    }

    @JvmStatic
    fun isClickAllowed(): Boolean = !isFastClick()
}
