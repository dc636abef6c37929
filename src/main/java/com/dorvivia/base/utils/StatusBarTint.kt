/*
 * The constructor adds one hidden view to the decor view at once. setTintEnabled shows or hides
 * that view and setTintColor paints its background, so a caller must enable it before any colour
 * is visible.
 */
package com.dorvivia.base.utils

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A view the height of the status bar, laid over the top of the decor view, that colours the
 * bar of a translucent-status window.
 */
class StatusBarTint(activity: Activity) {
    private val tintView = View(activity)

    init {
        val resources = activity.resources
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // Looks up the platform's status bar height by name; without that dimen the view gets zero
        // height and colours nothing.
        val height = if (id > 0) resources.getDimensionPixelSize(id) else 0
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        params.gravity = Gravity.TOP
        tintView.visibility = View.GONE
        (activity.window.decorView as ViewGroup).addView(tintView, params)
    }

    fun setTintEnabled(enabled: Boolean) {
        tintView.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setTintColor(color: Int) {
        tintView.setBackgroundColor(color)
    }
}
