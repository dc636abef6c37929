/*
 * Shows a bottom-sheet menu for a named user offering only report and cancel. Report is forwarded
 * to the Listener set through setListener, and cancel dismisses the sheet. The name is read from
 * the "key_user_name" argument in onViewCreated and falls back to an empty string.
 */
package com.dorvivia.main.room.detail.action.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvivia.base.AppContext
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.base.widget.bottomsheet.BaseFullBottomSheetFragment
import com.shierke.shangzuo.R

/**
 * 用户底部操作菜单
 */
class UserActionDialog : BaseFullBottomSheetFragment() {

    interface Listener {
        fun onReportClick()
    }

    private var listener: Listener? = null

    /**
     * Three item heights plus 2 pixels; for a 48 px item, 48 * 3 + 2 = 146.
     */
    override fun getPeekHeight(): Int {
        val height = AppContext.resources
            .getDimensionPixelOffset(R.dimen.room_detail_action_item_height)
        return height * 3 + 2
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(
            R.layout.main_fragment_user_action,
            container,
            false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        val userName = arguments?.getString("key_user_name") ?: ""
        view.findViewById<TextView>(R.id.tv_user_name)?.text = userName
        view.findViewById<TextView>(R.id.tv_report)?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            // The listener is read at tap time, so one set after the view is built still receives
            // the call, and a null listener makes the tap do nothing.
            listener?.onReportClick()
        }
        view.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            dismissAllowingStateLoss()
        }
    }

    /**
     * Passing null detaches the host, so later report taps are ignored.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }
}
