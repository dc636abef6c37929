/*
 * Offers a contact number from a string resource: the close icon only dismisses, while the main
 * button copies the number, shows a toast only when the copy reports success, and dismisses either
 * way. Both dismissals go through DialogUtils with the owning activity.
 */
package com.dorvivia.main.user.login.wait

import android.os.Bundle
import android.view.View
import com.dorvivia.base.AppContext
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.dialog.BaseDialog
import com.dorvivia.base.utils.ClipboardUtils
import com.dorvivia.base.utils.DialogUtils
import com.shierke.shangzuo.R

class WaitReduceTimeDialog(val activity: BaseActivity) : BaseDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_dialog_wait_reduce_time)
        findViewById<View>(R.id.iv_close)?.setOnClickListener {
            DialogUtils.dismissDialog(activity, this)
        }
        findViewById<View>(R.id.btn_reduce_time)?.setOnClickListener {
            val wechatNumber = AppContext.getString(R.string.wait_dialog_wechat_number)
            if (ClipboardUtils.copy(wechatNumber)) {
                ToastHelper.show(R.string.wait_dialog_wechat_copied)
            }
            DialogUtils.dismissDialog(activity, this)
        }
    }

    /**
     * 280f / 375 ≈ 0.747; the float on the left keeps this a fraction instead of integer division
     * to 0.
     */
    override fun getWidthRatio(): Float = 280f / 375

    companion object
}
