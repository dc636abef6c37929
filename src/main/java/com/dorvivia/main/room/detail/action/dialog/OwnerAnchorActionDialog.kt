/*
 * Shows a bottom-sheet menu for a named user with mute, kick-seat, report and cancel rows. The
 * first three taps go to a host-supplied Listener, and cancel dismisses the sheet. The host puts
 * the name under "key_user_name" in the arguments and attaches the Listener through setListener.
 * onViewCreated binds the name and the click handlers, and each handler reads the listener field
 * only when tapped, so the listener may be set before or after the view exists.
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
 * 房主管理主播底部操作菜单
 */
class OwnerAnchorActionDialog : BaseFullBottomSheetFragment() {

    interface Listener {
        fun onMuteClick()
        fun onKickClick()
        fun onReportClick()
    }

    private var listener: Listener? = null

    /**
     * Returns five item heights plus 4 pixels; with a 48 px item height that is 48 * 5 + 4 = 244.
     */
    override fun getPeekHeight(): Int {
        val height = AppContext.resources
            .getDimensionPixelOffset(R.dimen.room_detail_action_item_height)
        return height * 5 + 4
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(
            R.layout.main_fragment_owner_anchor_action,
            container,
            false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a missing key leave the name blank rather than null.
        val userName = arguments?.getString("key_user_name") ?: ""
        view.findViewById<TextView>(R.id.tv_user_name)?.text = userName
        view.findViewById<TextView>(R.id.tv_mute)?.setOnClickListener {
            // Taps for which isFastClick returns true are dropped before reaching the listener,
            // and the same guard applies to every row.
            if (ClickUtils.isFastClick()) return@setOnClickListener
            listener?.onMuteClick()
        }
        view.findViewById<TextView>(R.id.tv_kick_seat)?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            listener?.onKickClick()
        }
        view.findViewById<TextView>(R.id.tv_report)?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            listener?.onReportClick()
        }
        view.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            dismissAllowingStateLoss()
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }
}
