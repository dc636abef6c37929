/*
 * Shows a popup with two actions, leaving the seat and reporting, and forwards each click to the
 * listener given through setListener. Clicks before a listener is set, or after it is set to null,
 * do nothing.
 */
package com.dorvivia.main.room.detail

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.PopupWindow
import android.widget.TextView
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.utils.SizeUtils
import com.shierke.shangzuo.R

/**
 * 用户弹窗：下麦 / 举报。
 */
class RoomUserPopupWindow(private val activity: BaseActivity) : PopupWindow(activity) {

    private var listener: UserActionListener? = null

    init {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = inflater.inflate(R.layout.main_popup_room_detail_user, null, false)
        setContentView(root)
        // The width is half the screen plus 30dp converted to pixels, so on a 1080px-wide screen
        // it is 540 plus that amount.
        width = SizeUtils.getScreenWidth() / 2 + SizeUtils.dip2px(30f)
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0x00000000))

        // Both views are looked up as nullable, so if the layout lacks either id, that action
        // simply gets no click handler.
        val tvLeaveSeat: TextView? = root.findViewById(R.id.tv_leave_seat)
        val tvReport: TextView? = root.findViewById(R.id.tv_report)
        tvLeaveSeat?.setOnClickListener { listener?.onLeaveSeat() }
        tvReport?.setOnClickListener { listener?.onReport() }
    }

    fun setListener(listener: UserActionListener?) {
        this.listener = listener
    }

    interface UserActionListener {
        fun onLeaveSeat()
        fun onReport()
    }
}
