/*
 * Shows a help screen about login codes. The top bar's back arrow behaves like the back key. The
 * feedback button first passes a click-rate check, then opens the in-app web route with a page
 * address taken from ApiUrls.
 */
package com.dorvivia.main.user.login.code.tips

import android.os.Bundle
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.api.ApiUrls
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R

@Route(path = "/main/user/login/code/tips")
class CodeTipsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_code_tips)
        val topLayoutCodeTips = findViewById<TopLayout>(R.id.top_layout_code_tips)
        topLayoutCodeTips?.setLeftImageClickListener{
            onBackPressed()
        }

        val btnFeedback = findViewById<Button>(R.id.btn_feedback)
        btnFeedback?.setOnClickListener {
            // Ignore clicks that arrive too quickly after the previous one
            if (!ClickUtils.isClickAllowed()) {
                return@setOnClickListener
            }

            // The web route gets the page address only as the "url" string extra, so this key must
            // match what that route reads.
            ARouter.getInstance().build("/main/web").withString("url", ApiUrls.getCodeTipsUrl()).navigation(this@CodeTipsActivity)
        }
    }
}
