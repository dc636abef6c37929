/*
 * Draws one line of text centered inside a rectangle on a Canvas, finding the baseline from the
 * paint's font metrics.
 */
package com.dorvivia.base.utils

import android.graphics.Canvas
import android.graphics.Paint

/**
 * Drawing text canvas center utils
 *
 */
object CanvasTextUtils {

    fun drawCenteredText(
        canvas: Canvas,
        paint: Paint,
        text: String,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float
    ) {
        val fontMetrics: Paint.FontMetricsInt = paint.getFontMetricsInt()
        // Metrics top is negative and bottom positive: for top=0, bottom=100 and metrics of -40
        // and 10, the baseline is (100-10+40)/2=65.
        val baseline: Float = ((bottom + top) - fontMetrics.bottom - fontMetrics.top) / 2.0f
        val startX = left + (right - left) / 2.0f
        canvas.drawText(text, startX, baseline, paint)
    }
}
