/*
 * Shows a popup with two actions, editing the room title and editing the notice, and forwards each
 * tap to an EditListener. Content, width and background are set once in init. Taps before
 * setListener is called, or after it is given null, do nothing.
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

class ManagerPopup(private val activity: BaseActivity): PopupWindow(activity) {

    private var listener: EditListener? = null

    init {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.main_popup_room_detail_manager, null, false)
        setContentView(contentView)
        // Half the screen width plus SizeUtils.dip2px(30f); the height is left at the PopupWindow
        // default.
        val width = SizeUtils.getScreenWidth() / 2 + SizeUtils.dip2px(30f)
        setWidth(width)
        // Focusable, so the popup takes input focus while shown.
        isFocusable = true
        // Colour 0 gives a fully transparent background, so only the inflated layout is visible.
        val background = ColorDrawable(0)
        setBackgroundDrawable(background)

        val editTitle = contentView.findViewById<TextView>(R.id.tv_edit_title)
        val editNotice = contentView.findViewById<TextView>(R.id.tv_edit_notice)
        // The listener is read at tap time, not at init, so a listener set after construction
        // still receives clicks.
        editTitle?.setOnClickListener { listener?.onEditTitleClick() }
        editNotice?.setOnClickListener { listener?.onEditNoticeClick() }
    }

    fun setListener(listener: EditListener?) {
        this.listener = listener
    }

    interface EditListener {
        fun onEditTitleClick()
        fun onEditNoticeClick()
    }
}
