/*
 * Frame view form of the loading indicator: a centered image with a 30 dp margin on each side over
 * a dialog background, turning once per 2000 ms. The animator is built in init but runs only while
 * the view is attached, starting on attach and cancelled on detach.
 */
package com.dorvivia.base.loading

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorvivia.base.AppRes
import com.dorvivia.base.utils.SizeUtils

/**
 * loading view
 */
class LoadingView constructor(context: Context) : FrameLayout(context) {

    private var animator: ObjectAnimator? = null

    init {
        setBackgroundResource(AppRes.DrawableRes.dialog_bg)
        val imageView = ImageView(context)
        imageView.setImageResource(AppRes.DrawableRes.icon_loading)
        // dip2px converts 30 dp to pixels so the gap around the image matches across screen
        // densities.
        val margin = SizeUtils.dip2px(30f)
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER
        lp.leftMargin = margin
        lp.rightMargin = margin
        lp.topMargin = margin
        lp.bottomMargin = margin
        addView(imageView, lp)
        animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f)
        animator?.duration = 2000
        animator?.interpolator = LinearInterpolator()
        animator?.repeatCount = ValueAnimator.INFINITE
        animator?.repeatMode = ValueAnimator.RESTART
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator?.start()
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops the infinite animator; the next attach starts it again from 0 degrees.
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
