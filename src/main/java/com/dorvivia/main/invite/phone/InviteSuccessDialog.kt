/*
 * Shows a dialog that confirms an invitation, displaying the region and number through a format
 * string resource. Both the close icon and the acknowledge button dismiss it through DialogUtils
 * with the owning activity. Each view lookup is null-checked, so a layout without one of these ids
 * still opens.
 */
package com.dorvivia.main.invite.phone

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorvivia.base.AppContext
import com.dorvivia.base.dialog.BaseDialog
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.utils.DialogUtils
import com.shierke.shangzuo.R

class InviteSuccessDialog(val activity: BaseActivity, private val region: String, private val phoneNumber: String) : BaseDialog(activity) {
  override fun getWidthRatio(): Float {
    // Evaluates to about 0.747.
    return 1.12f / 1.5f
  }

  protected override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.main_dialog_invite_success)
    val ivClose = findViewById<View>(R.id.iv_close)
    if (ivClose != null) {
      ivClose.setOnClickListener { DialogUtils.dismissDialog(activity, this) }
    }
    val format = AppContext.getString(R.string.invite_phone_dialog_phone_format)
    val tvPhone = findViewById<TextView>(R.id.tv_invite_phone_number)
    if (tvPhone != null) {
      // The region fills the first format argument and the number fills the second.
      val phone = String.format(format, region, phoneNumber)
      tvPhone.text = phone
    }
    val btnKnow = findViewById<View>(R.id.btn_i_know)
    if (btnKnow != null) {
      btnKnow.setOnClickListener { DialogUtils.dismissDialog(activity, this) }
    }
  }
}
