/*
 * Nickname entry screen. The next button is enabled only while the field holds text, and tapping
 * it passes that text to SettingNickNamePresenter.submitNickname, which sends the request and
 * handles navigation. The activity is its own TextWatcher: it is added in initView and removed in
 * onDestroy. The screen closes on TokenInvalidEvent.
 */
package com.dorvivia.main.user.login.setting.nickname

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvivia.base.Analytics
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.factory.TokenInvalidEvent
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/main/user/login/setting/nickname")
class SettingNickNameActivity : MvpActivity<SettingNickNamePresenter>(), TextWatcher, NicknameSettingView {

    /**
     * Each getter looks the view up again on every access and is null before setContentView.
     */
    private val top_layout_setting_nickname get() = findViewById<TopLayout>(R.id.top_layout_setting_nickname)
    private val btn_setting_nickname_next get() = findViewById<Button>(R.id.btn_setting_nickname_next)
    private val et_setting_nickname get() = findViewById<EditText>(R.id.et_setting_nickname)

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_setting_nickname)

        top_layout_setting_nickname?.setLeftImageClickListener {
            onBackPressed()
        }

        // The text is passed exactly as typed, with no trimming, so a field holding only spaces is
        // still submitted.
        btn_setting_nickname_next?.setOnClickListener {
            et_setting_nickname?.text?.toString()?.let { presenter.submitNickname(it) }
        }

        et_setting_nickname?.addTextChangedListener(this)

        registerEventBus()

        Analytics.trackEvent("SetNickname")
    }

    /**
     * Any TokenInvalidEvent posted while registered closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TokenInvalidEvent) {
        close()
    }

    override fun onDestroy() {
        unregisterEventBus()
        // Detaches this activity as watcher, matching the addTextChangedListener call in initView.
        et_setting_nickname?.removeTextChangedListener(this)
        super.onDestroy()
    }

    override fun createPresenter(): SettingNickNamePresenter {
        return SettingNickNamePresenter()
    }

    //region TextWatcher callback

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * The button tracks the field's length. Typing "a" enables it, and deleting back to ""
     * disables it.
     */
    override fun afterTextChanged(s: Editable?) {
        btn_setting_nickname_next?.isEnabled = s != null && s.isNotEmpty()
    }

    //endregion
}
