/*
 * Shows a privacy consent dialog that cannot be cancelled, with two tappable spans in its message
 * that open the service terms and the privacy policy. Each of the three buttons first dismisses
 * the dialog through DialogUtils and then reports the choice to the one listener set with
 * setListener.
 */
package com.dorvivia.main.splash

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.dorvivia.base.AppContext
import com.dorvivia.base.dialog.BaseDialog
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.utils.DialogUtils
import com.shierke.shangzuo.R

class PrivacyDialog(val activity: BaseActivity) : BaseDialog(activity) {
    interface PrivacyDialogListener {
        fun onClose()

        fun onDeny()

        fun onAgree()
    }

    /**
     * Null until setListener is called; with a null listener a button only dismisses the dialog.
     */
    private var listener: PrivacyDialogListener? = null

    fun setListener(listener: PrivacyDialogListener?) {
        this.listener = listener
    }

    override fun getWidthRatio(): Float {
        return 0.74666667f
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_dialog_privacy_agreement)
        // Back presses and outside touches cannot dismiss the dialog, so it can only be left
        // through one of the three button handlers below.
        setCancelable(false)
        // Close button
        this.findViewById<View>(R.id.iv_close)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                DialogUtils.dismissDialog(activity, this@PrivacyDialog)
                listener?.onClose()
            }
        })
        // Text with clickable links: 服务协议 (10-16), 隐私协议 (17-23)
        val textView: TextView? =
            this.findViewById<TextView>(R.id.tv_privacy_agreement_dialog_message_2)
        val message: SpannableString =
            SpannableString(AppContext.getString(R.string.privacy_agreement_dialog_message_2))
        // These offsets are fixed character indices into the string resource, so the resource text
        // must be at least 23 characters long, with the link words at exactly these positions.
        message.setSpan(ServiceProtocolSpan(), 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        message.setSpan(PrivacyProtocolSpan(), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView?.setText(message, TextView.BufferType.SPANNABLE)
        // Without LinkMovementMethod the spans are drawn, but taps never reach
        // ClickableSpan.onClick; the transparent highlight hides the tap background.
        textView?.setMovementMethod(LinkMovementMethod.getInstance())
        textView?.setHighlightColor(Color.TRANSPARENT)

        // Denied button
        this.findViewById<View>(R.id.btn_privacy_agreement_denied)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    DialogUtils.dismissDialog(activity, this@PrivacyDialog)
                    listener?.onDeny()
                }
            })
        // Allow button
        this.findViewById<View>(R.id.btn_privacy_agreement_allow)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    DialogUtils.dismissDialog(activity, this@PrivacyDialog)
                    listener?.onAgree()
                }
            })
    }

    companion object {
    }
}
