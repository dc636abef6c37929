/*
 * Wraps the main_popup_report layout in a popup window and wires its tv_report item to call the
 * ReportListener most recently set; the owner decides what a report does.
 */
package com.dorvivia.main.user.profile.info

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.utils.SizeUtils
import com.shierke.shangzuo.R

/**
 * 举报弹窗
 */
class ReportPopupWindow(private val activity: BaseActivity) : PopupWindow(activity) {
    init {
        val contentView: View =
            (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.main_popup_report, null, false)
        setContentView(contentView)
        // Half the screen width plus 30 dp. If getScreenWidth returns 1080 and dip2px(30f) returns
        // 90, the width is 630 px.
        width = SizeUtils.getScreenWidth() / 2 + SizeUtils.dip2px(30f)
        // Being focusable lets the popup take focus, so it gets key events such as back. The
        // transparent drawable gives the window a background without painting anything visible.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The lambda reads listener at tap time, so a listener set after construction is still the
        // one called.
        contentView.findViewById<TextView>(R.id.tv_report)?.setOnClickListener {
            listener?.onReportClick()
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so this runs after the init block. Assigning
     * listener inside init would be overwritten with null here.
     */
    private var listener: ReportListener? = null

    /**
     * Passing null detaches the listener, and after that taps on the item do nothing.
     */
    fun setReportListener(listener: ReportListener?) {
        this.listener = listener
    }

    interface ReportListener {
        fun onReportClick()
    }
}
