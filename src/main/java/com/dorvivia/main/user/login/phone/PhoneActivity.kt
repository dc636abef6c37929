/*
 * Collects a region code and a phone number, then asks PhonePresenter to send a verification code.
 * regionCode starts from a string resource and survives recreation through the saved bundle. It is
 * replaced whenever an EventRegionSelect is posted. The text watcher enables the next button once
 * the field holds seven characters, and a click passes the trimmed number to the presenter. The
 * event bus is registered in initView and unregistered in onDestroy, which also detaches the
 * watcher.
 */
package com.dorvivia.main.user.login.phone

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.AppContext
import com.dorvivia.base.Analytics
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.factory.LoginSuccessEvent
import com.dorvivia.main.event.EventRegionSelect
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/main/user/login/phone")
class PhoneActivity : MvpActivity<PhonePresenter>(), TextWatcher, LoginPhoneView {

    /**
     * 区号
     */
    private var regionCode: String? = null

    override fun createPresenter(): PhonePresenter {
        return PhonePresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_phone)
        if (savedInstanceState == null) {
            regionCode = AppContext.getString(R.string.login_phone_region_default)
        } else {
            // On recreation the saved value wins; the default applies only when the key is absent
            // or holds null.
            regionCode = savedInstanceState.getString("key_region_code", AppContext.getString(R.string.login_phone_region_default))
        }

        val topLayout = findViewById<TopLayout>(R.id.top_layout_phone)
        topLayout?.setLeftImageClickListener{
            onBackPressed()
        }

        val tvRegionNo = findViewById<TextView>(R.id.tv_region_no)
        // The region event handler repeats this same formatting, so the label looks alike on both
        // paths.
        tvRegionNo?.text = String.format(regionFormat, regionCode)
        tvRegionNo?.setOnClickListener {
            ARouter.getInstance().build("/main/user/region").navigation(this@PhoneActivity)
        }

        //输入框监听
        val etRegionPhone = findViewById<EditText>(R.id.et_region_phone)
        etRegionPhone?.addTextChangedListener(this@PhoneActivity)

        //下一步点击事件
        val btnLoginPhoneNext = findViewById<Button>(R.id.btn_login_phone_next)
        btnLoginPhoneNext?.setOnClickListener{
            // Nothing is sent while regionCode is null or the field is missing; an empty trimmed
            // number is still non-null and is passed on.
            regionCode?.also { region ->
                val etRegionPhone = findViewById<EditText>(R.id.et_region_phone)
                val phoneNo = etRegionPhone?.text?.toString()?.trim()
                phoneNo?.also { phone ->
                    presenter.sendVerificationCode(region, phone)
                }
            }
        }

        //注册事件总线
        registerEventBus()
        Analytics.trackEventWithValues("ShowLoginpage", hashMapOf("OneClickLogin" to 2))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("key_region_code", regionCode)
        super.onSaveInstanceState(outState)
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LoginSuccessEvent) {
        // Any LoginSuccessEvent closes this screen.
        close()
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventRegionSelect) {
        // Only the region's number is kept, and onSaveInstanceState stores it, so a picked region
        // survives recreation.
        regionCode = event.region.number
        val tvRegionNo = findViewById<TextView>(R.id.tv_region_no)
        tvRegionNo?.text = String.format(regionFormat, regionCode)
    }

    override fun onDestroy() {
        unregisterEventBus()
        val etRegionPhone = findViewById<EditText>(R.id.et_region_phone)
        etRegionPhone?.removeTextChangedListener(this)
        super.onDestroy()
    }

    override fun beforeTextChanged(seq: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun onTextChanged(seq: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        val btnLoginPhoneNext = findViewById<Button>(R.id.btn_login_phone_next)
        // The check counts untrimmed text, so " 123456" (7 characters) enables the button while
        // "123456" is what gets sent; six characters disable it.
        btnLoginPhoneNext?.isEnabled = editable != null && editable.length >= 7
    }

    companion object {
        /**
         * Read once, when the companion object is first initialized, and then reused for the life
         * of the process.
         */
        private val regionFormat = AppContext.getString(R.string.login_phone_region_format)
    }
}
