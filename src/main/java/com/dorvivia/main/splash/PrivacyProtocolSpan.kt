/*
 * Makes a stretch of text open the privacy policy in the in-app web page at route "/main/web",
 * passing a title and the URL from ApiUrls, and draws that text in a fixed color without
 * underline.
 */
package com.dorvivia.main.splash

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.AppContext
import com.dorvivia.base.api.ApiUrls
import com.dorvivia.base.utils.ClickUtils
import com.shierke.shangzuo.R

class PrivacyProtocolSpan : ClickableSpan() {
    override fun onClick(widget: View) {
        // Taps that ClickUtils reports as too fast are dropped, so a double tap does not open the
        // page twice.
        if (ClickUtils.isFastClick()) {
            return
        }
        ARouter.getInstance().build("/main/web").withString(
            "title",
            AppContext.getString(R.string.login_entry_privacy_protocol)
        )
            .withString("url", ApiUrls.getPrivacyPolicyUrl()).navigation()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.parseColor("#FF505BF1")
        ds.isUnderlineText = false
    }
}
