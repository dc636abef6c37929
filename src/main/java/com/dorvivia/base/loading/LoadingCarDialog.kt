/*
 * Loading dialog that spins an image endlessly, one full turn every 2000 ms, with an optional line
 * of text. The animator is built and started in onCreate, then restarted on window attach and
 * cancelled on detach. A message may be set before onCreate: it is kept in a field and applied
 * once the view exists. show and dismiss catch and log exceptions, so a failed window call does
 * not crash the caller.
 */
package com.dorvivia.base.loading

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.dorvivia.base.AppRes
import com.dorvivia.base.utils.LogUtils

class LoadingCarDialog(context: Context) : Dialog(context, AppRes.StyleRes.LoadingDialogStyle) {

    private var animator: ObjectAnimator? = null// 添加动画
    private var messageView: TextView? = null
    private var message: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppRes.LayoutRes.dialog_loading) // 加载布局文件

        // 让ImageView产生动画效果
        val loadingView = findViewById<ImageView>(AppRes.IdRes.iv_loading_dialog)
        messageView = findViewById(AppRes.IdRes.tv_loading_dialog)
        // Applies a message stored by setMessage before the layout was inflated; until now
        // messageView was null, so the earlier update did nothing.
        updateMessageView(message)
        // Linear interpolation with RESTART gives a constant spin: 0 to 360 degrees, jump back to
        // 0, and repeat forever.
        animator = ObjectAnimator.ofFloat(loadingView, "rotation", 0f, 360f)
        animator?.duration = animationDuration.toLong()
        animator?.interpolator = LinearInterpolator()
        animator?.repeatCount = ValueAnimator.INFINITE
        animator?.repeatMode = ValueAnimator.RESTART
        animator?.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // onCreate already started it; this start restarts it after an earlier detach cancelled
        // it.
        animator?.start()
    }

    override fun onDetachedFromWindow() {
        // Cancel before detaching so the infinite animator does not keep running off screen.
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            LogUtils.logThrowable(TAG, "show occur exception", e)
        }
    }

    override fun dismiss() {
        // The isShowing check makes a repeated dismiss a no-op.
        if (isShowing) {
            try {
                super.dismiss()
            } catch (e: Exception) {
                LogUtils.logThrowable(TAG, "dismiss occur exception", e)
            }
        }
    }

    private fun updateMessageView(msg: String?) {
        // Null or empty text hides the view as GONE, so it takes no space.
        if (msg.isNullOrEmpty()) {
            messageView?.visibility = View.GONE
        } else {
            messageView?.text = msg
            messageView?.visibility = View.VISIBLE
        }
    }

    fun setMessage(message: String?) {
        this.message = message
        updateMessageView(message)
    }

    companion object {
        private const val animationDuration = 2000
        private var TAG: String = "LoadingCarDialog"
    }

}
