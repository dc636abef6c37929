/*
 * Draws the letters A to Z in equal vertical cells and maps each touch's y to a cell. The listener
 * hears only when the cell changes. Any action other than down or move, such as up or cancel,
 * clears the selection and reports only null text.
 */
package com.dorvivia.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.dorvivia.base.utils.SizeUtils

/**
 * A vertical A–Z side index. Touching a letter reports it; lifting the finger reports null text.
 */
class CommonCharIndexView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnCharIndexChangedListener {
        fun onIndexTextChanged(text: String?)

        fun onCharIndexChanged(char: Char)
    }

    private val chars = ('A'..'Z').toList()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
        textSize = SizeUtils.dip2px(11f).toFloat()
    }
    private var listener: OnCharIndexChangedListener? = null
    private var current = -1

    fun setOnCharIndexChangedListener(listener: OnCharIndexChangedListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cell = height.toFloat() / chars.size
        for ((i, c) in chars.withIndex()) {
            // Subtracting half of ascent plus descent centres each glyph on its cell's midline,
            // since ascent is negative.
            canvas.drawText(c.toString(), width / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // With a height of 520 px each cell is 20 px, so y = 45 gives 45 / 520 * 26 =
                // 2.25, which is index 2, letter C; touches above or below the view are clamped to
                // A or Z.
                val index = (event.y / height * chars.size).toInt().coerceIn(0, chars.size - 1)
                // Moving within one cell fires nothing, so each letter is reported once each time
                // the finger enters it.
                if (index != current) {
                    current = index
                    listener?.onIndexTextChanged(chars[index].toString())
                    listener?.onCharIndexChanged(chars[index])
                }
            }
            else -> {
                current = -1
                listener?.onIndexTextChanged(null)
            }
        }
        return true
    }
}
