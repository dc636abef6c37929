/*
 * Reads the region code and phone number from the launching intent, shows them, and connects this
 * screen's views to CodeInputPresenter. Continue sends the typed code through presenter.login,
 * which is blocked while the LoadingButton's loading flag is set; the presenter clears that flag
 * through stopLoginLoading. The countdown view starts as soon as the screen opens, and tapping it
 * in certain states asks the presenter to send the code again. The presenter then restarts the
 * countdown through startCountdown. A text watcher enables Continue only at exactly 4 characters,
 * and onDestroy detaches it and resets the countdown.
 */
package com.dorvivia.main.user.login.code.input

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.AppContext
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.widget.VerifyCodeEditText
import com.dorvivia.main.widget.CountDownTextView
import com.dorvivia.main.widget.LoadingButton
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R

/**
 * 验证码输入页面。
 */
@Route(path = "/main/user/login/code/input")
class CodeInputActivity : MvpActivity<CodeInputPresenter>(), TextWatcher, LoginCodeInputView {


    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_code_input)

        // 展示手机号
        val regionCode = intent?.getStringExtra("key_region_code")
        val phoneNumber = intent?.getStringExtra("key_phone_number")
        // If either extra is missing or empty, the screen closes before any listener or countdown
        // is set up. Both values are therefore non-null inside the lambdas below.
        if (regionCode == null || regionCode.isEmpty() || phoneNumber.isNullOrEmpty()) {
            close()
            return
        }
        val phoneNumberFormat = AppContext.getString(R.string.code_input_phone_number_format)
        val phoneNumberTv = findViewById<TextView>(R.id.tv_phone_number)
        // The format gets the region code first and the phone number second, so the placeholders
        // in the string resource must follow that order.
        phoneNumberTv?.text = String.format(phoneNumberFormat, regionCode, phoneNumber)

        // 返回
        val topLayout = findViewById<TopLayout>(R.id.top_layout_code_input)
        topLayout?.setLeftImageClickListener { onBackPressed() }
        // 收不到验证码的提示
        topLayout?.setRightTextClickListener {
            ARouter.getInstance().build("/main/user/login/code/tips")
                    .navigation(this@CodeInputActivity)
        }

        // 继续
        val continueBtn = findViewById<LoadingButton>(R.id.btn_continue)
        continueBtn?.setOnClickListener {
            // If the code field is not found, the click does nothing and the loading flag stays
            // unset.
            val verifyCode = findViewById<VerifyCodeEditText>(R.id.vcet_verify_code)?.text?.toString()?.trim()
                    ?: return@setOnClickListener
            // The loading flag blocks a second login while one is in flight. stopLoginLoading
            // clears it once the request ends.
            val isShowing = findViewById<LoadingButton>(R.id.btn_continue)?.isLoadingShow
            if (isShowing != null && isShowing) return@setOnClickListener
            findViewById<LoadingButton>(R.id.btn_continue)?.isLoadingShow = true
            presenter.login(regionCode, phoneNumber, verifyCode)
        }

        // 倒计时，重新发送
        val countDownFormat = AppContext.getString(R.string.code_input_time_format)
        val countDownTV = findViewById<CountDownTextView>(R.id.tv_count_down)
        countDownTV?.setOnStateChangeListener(object : CountDownTextView.OnStateChangeListener {
            override fun onStateChanged(state: Int, countDown: Int) {
                // In state 2 the remaining count is written through countDownFormat, so a
                // countDown of 42 fills the number slot with 42. Every other state shows the retry
                // label.
                if (state == 2) {
                    findViewById<CountDownTextView>(R.id.tv_count_down)?.text = String.format(countDownFormat, countDown)
                } else {
                    findViewById<CountDownTextView>(R.id.tv_count_down)?.setText(R.string.code_input_retry_send)
                }
            }
        })
        countDownTV?.setOnClickListener {
            val state = findViewById<CountDownTextView>(R.id.tv_count_down)?.state
            // A resend request is made only in states 3 or 1. Taps in any other state are ignored.
            if (state == 3 || state == 1) {
                presenter.sendCode(regionCode, phoneNumber)
            }
        }
        // Counting begins when the screen opens, without this screen sending a code request.
        countDownTV?.start()

        // 监听输入，输满4位后启用继续按钮
        findViewById<VerifyCodeEditText>(R.id.vcet_verify_code)?.addTextChangedListener(this)
    }

    override fun onDestroy() {
        findViewById<VerifyCodeEditText>(R.id.vcet_verify_code)?.removeTextChangedListener(this)
        // The watcher is removed and the countdown reset before super.onDestroy runs.
        findViewById<CountDownTextView>(R.id.tv_count_down)?.reset()
        super.onDestroy()
    }

    override fun createPresenter(): CodeInputPresenter {
        return CodeInputPresenter()
    }

    /**
     * 开始倒计时
     */
    override fun startCountdown() {
        // The presenter calls this after every sendCode outcome, whether it succeeds or fails.
        findViewById<CountDownTextView>(R.id.tv_count_down)?.start()
    }

    override fun stopLoginLoading() {
        // This clears the flag set in the Continue handler, so another login tap is accepted.
        findViewById<LoadingButton>(R.id.btn_continue)?.isLoadingShow = false
    }

    override fun afterTextChanged(s: Editable?) {
        // The button is enabled only at length exactly 4: 3 or 5 characters disable it, and 4
        // enables it. A null Editable gives null, which is not 4, so the button is disabled.
        findViewById<LoadingButton>(R.id.btn_continue)?.isEnabled = s?.length == 4
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    companion object
}
