/*
 * Shows a bottom-sheet menu for a named user with invite-to-seat, report and cancel rows. Invite
 * and report taps go to the Listener attached through setListener, and cancel dismisses the sheet.
 * The name comes from the "key_user_name" argument. The click handlers look up the listener at tap
 * time, so a null listener makes those rows do nothing.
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
 * 房主管理普通用户底部操作菜单
 */
class OwnerUserActionDialog : BaseFullBottomSheetFragment() {

    interface Listener {
        fun onInviteClick()
        fun onReportClick()
    }

    private var listener: Listener? = null

    /**
     * Four item heights plus 3 pixels, for example 48 * 4 + 3 = 195 px for a 48 px item.
     */
    override fun getPeekHeight(): Int {
        val height = AppContext.resources
            .getDimensionPixelOffset(R.dimen.room_detail_action_item_height)
        return height * 4 + 3
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(
            R.layout.main_fragment_owner_user_action,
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
        // The ?. lookup skips binding when the layout has no view with this id.
        view.findViewById<TextView>(R.id.tv_user_name)?.text = userName
        view.findViewById<TextView>(R.id.tv_invite_seat)?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            listener?.onInviteClick()
        }
        view.findViewById<TextView>(R.id.tv_report)?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            listener?.onReportClick()
        }
        view.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            // Dismisses with state loss allowed, so a cancel tap arriving after the host saved its
            // state does not throw.
            dismissAllowingStateLoss()
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }
}
