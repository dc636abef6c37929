/*
 * Clears the window background in onCreate so that only the content layout's own background shows.
 * Sizes the window in onStart, which runs on every show. For example, a 1080 px wide screen at the
 * 0.8 default gives 864 px after toInt truncates, and the height wraps the content.
 */
package com.dorvivia.base.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import com.dorvivia.base.utils.SizeUtils

/**
 * A dialog whose width is a share of the screen width (see [getWidthRatio]).
 */
open class BaseDialog(context: Context) : Dialog(context) {

    open fun getWidthRatio(): Float = 0.8f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onStart() {
        super.onStart()
        window?.setLayout((SizeUtils.getScreenWidth() * getWidthRatio()).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
