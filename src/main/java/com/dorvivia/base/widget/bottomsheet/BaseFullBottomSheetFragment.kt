/*
 * Base for bottom-sheet dialogs that open fully expanded at a height chosen by the subclass.
 * onCreateDialog applies the app's sheet style. onStart then finds the sheet container, sets both
 * its layout height and peek height to getPeekHeight, and keeps its behavior. onDestroy uses that
 * stored behavior to hide the sheet. show and showNow first remove this fragment from the manager,
 * and log any exception instead of throwing it.
 */
package com.dorvivia.base.widget.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import com.dorvivia.base.AppRes
import com.dorvivia.base.utils.LogUtils
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseFullBottomSheetFragment : BottomSheetDialogFragment() {

    private val tag = "BaseFullBottomSheetFragment"

    private var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 设置BottomSheetDialog
        return context?.let {
            // Without a context, the default dialog is returned, without the custom style.
            BottomSheetDialog(it, AppRes.StyleRes.BottomSheetStyle)
        } ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // 设置布局高度
        val dialog = dialog as BottomSheetDialog?
        val bottomSheet = dialog?.delegate?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // Runs on every start, so the height and expanded state are reapplied each time the dialog
        // becomes visible again.
        bottomSheet?.let {
            val peekHeight = getPeekHeight()
            // 底部弹窗容器的高度
            (it.layoutParams as CoordinatorLayout.LayoutParams).height = peekHeight
            val behavior = BottomSheetBehavior.from(it)
            bottomSheetBehavior = behavior
            // 设置布局全展开
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // 设置底部弹窗高度(主体高度)
            behavior.peekHeight = peekHeight

        }
    }

    /**
     * 底部弹窗高度(主体高度)
     */
    protected abstract fun getPeekHeight() : Int


    override fun onDestroy() {
        super.onDestroy()
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // A removal of this instance is committed before showing. If either step throws, the
            // error is only logged and the sheet does not appear.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag)
        } catch (e: Exception) {
            LogUtils.logError(this.tag, "BaseFullBottomSheetFragment#show - $tag is exception:$e")
        }
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction().remove(this).commit();
            super.showNow(manager, tag)
        } catch (e: Exception) {
            LogUtils.logError(this.tag, "BaseFullBottomSheetFragment#showNow - $tag is exception:$e")
        }
    }

}
