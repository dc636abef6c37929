/*
 * Converts between dp and pixels using the app's display density. It rounds to the nearest value
 * by adding 0.5 before truncating. It also reads screen width and height from the default display.
 */
package com.dorvivia.base.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import com.dorvivia.base.AppContext

object SizeUtils {
    /**
     * Convert dip to px.
     */
    fun dip2px(dip: Float): Int {
        var resultPX: Float = dip
        try {
            val displayMetrics: DisplayMetrics = AppContext.resources.displayMetrics
            // With density 2.75, 10 dp gives 27.5 + 0.5 = 28 px. If reading the metrics throws,
            // the unscaled dip is truncated and returned.
            resultPX = dip * displayMetrics.density + 0.5f
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.logError("SizeUtils", "dip2px occur Exception::" + e)
        }
        return resultPX.toInt()
    }

    /**
     * Convert px to dip.
     */
    fun px2dip(px: Float): Int {
        // Unlike dip2px, exceptions here propagate to the caller.
        val density = AppContext.resources.displayMetrics.density
        return (px / density + 0.5f).toInt()
    }

    fun getScreenWidth(): Int {
        return getDisplayMetrics().widthPixels
    }

    fun getScreenHeight(): Int {
        return getDisplayMetrics().heightPixels
    }

    private fun getDisplayMetrics(): DisplayMetrics {
        val dmDis: DisplayMetrics = DisplayMetrics()
        try {
            val windowManager: WindowManager =
                AppContext.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display: Display? = windowManager.defaultDisplay
            if (display != null) {
                display.getMetrics(dmDis)
            } else {
                // With no display available, default metrics are used.
                dmDis.setToDefaults()
            }
        } catch (e: Exception) {
            // If the lookup throws, the trace is printed and the metrics are returned as they
            // stand.
            e.printStackTrace()
        }
        return dmDis
    }
}
