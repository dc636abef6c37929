/*
 * Draws a button whose bitmap spins just left of its centered text while loading is on. XML
 * attributes supply the bitmap, spacing, on/off flag and period, and the period sets the frame
 * delay. Each draw posts rotateTask, which advances the angle and invalidates, so the next draw
 * posts it again. The loop runs only while the view is attached, a bitmap is set and loading is
 * shown, and stops as soon as one of these fails.
 */
package com.dorvivia.main.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.dorvivia.base.AppRes
import com.shierke.shangzuo.R

class LoadingButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    private var attached: Boolean = false

    private var showLoading = true

    private var bitmap: Bitmap? = null
    /**
     * Angle in degrees, wrapped by rotateTask once it passes 360; for example 363 becomes 3.
     */
    private var rotation: Float = 0.toFloat()
    private var period = 1000
    private var frameDelay = 10
    private var spacing = 0f

    /**
     * Steps 3 degrees per frame, so a full turn takes 120 frames.
     */
    private val rotateTask = Runnable {
        rotation += 3.0f

        if (rotation > 360) {
            rotation %= 360
        }

        invalidate()
    }

    init {
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, AppRes.Styleable.LoadingButton)

            val resId = array.getResourceId(R.styleable.LoadingButton_lbImage, 0)
            if (resId > 0) {
                bitmap = BitmapFactory.decodeResource(resources, resId)
            }

            spacing = array.getDimension(R.styleable.LoadingButton_lbSpacing, spacing)
            showLoading = array.getBoolean(R.styleable.LoadingButton_lbShowLoading, showLoading)
            period = array.getInteger(R.styleable.LoadingButton_lbPeriod, period)

            array.recycle()
        }

        // Dividing the period over 120 frames makes one turn last about one period: 1000 ms gives
        // 8 ms per frame, and any period under 600 ms falls to the 5 ms floor.
        frameDelay = (period * 0.008333334f).toInt()
        if (frameDelay < 5) {
            // the frame delay never goes below 5 ms
            frameDelay = 5
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val bmp = bitmap
        // A detached view neither draws the icon nor reschedules, which ends the loop.
        if (showLoading && bmp != null && attached) {
            val iconWidth = bmp.width
            val iconHeight = bmp.height

            // the icon sits to the left of the centered text
            val x = width / 2f - paint.measureText(text.toString()) / 2f - spacing
            val left = x - iconWidth

            val top = height / 2f - iconHeight / 2f
            canvas?.save()
            canvas?.rotate(rotation, left + iconWidth / 2f, top + iconHeight / 2f)
            canvas?.drawBitmap(bmp, left, top, null)
            canvas?.restore()

            scheduleFrame()
        }
    }

    private fun scheduleFrame() {
        if (attached && showLoading && bitmap != null) {
            removeCallbacks(rotateTask)
            postDelayed(rotateTask, frameDelay.toLong())
        }
    }

    /**
     * Setting true redraws and, with a bitmap on an attached view, restarts the loop from onDraw;
     * setting false lets the pending frame draw without the icon and stops there.
     */
    var isLoadingShow: Boolean
        get() = showLoading
        set(showLoading) {
            this.showLoading = showLoading
            invalidate()
        }
}
