/*
 * Screen for inviting someone by region code and phone number. initView restores or defaults the
 * region, hides the count panel, and wires the region picker and confirm button. It then registers
 * for EventBus and asks the presenter for the invite count. The presenter answers through
 * showCount, showError and showInvite, which toggle the count panel and an EmptyView message.
 * Region picks arrive as EventRegionSelect, and a LoginSuccessEvent closes the screen.
 */
package com.dorvivia.main.invite.phone

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.AppContext
import com.dorvivia.base.factory.LoginSuccessEvent
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.presenter.Presenter
import com.dorvivia.base.utils.DialogUtils
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.main.event.EventRegionSelect
import com.dorvivia.main.widget.TopLayout
import com.dorvivia.main.widget.empty.EmptyView
import com.shierke.shangzuo.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/main/invite/phone")
class InvitePhoneActivity : MvpActivity<Presenter>(), InvitePhoneView, TextWatcher {

    companion object {
        /**
         * Read once when the companion is initialised and used with String.format to put the
         * selected region code into the region label.
         */
        private val regionFormat = AppContext.getString(R.string.invite_phone_region_format)

        private fun getRegionCode(activity: InvitePhoneActivity): String? {
            return activity.selectedRegionCode
        }

        private fun getPresenterOf(activity: InvitePhoneActivity): InvitePhonePresenter {
            // The cast relies on createPresenter returning newPresenter's InvitePhonePresenter;
            // any other presenter type would throw ClassCastException.
            return activity.presenter as InvitePhonePresenter
        }
    }

    private var selectedRegionCode: String? = null

    override fun createPresenter(): Presenter {
        return newPresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_invite_phone)

        // A fresh start uses the login default region string, while a restore reuses the saved
        // code and falls back to the invite default when none was saved.
        selectedRegionCode = if (savedInstanceState == null) {
            AppContext.getString(R.string.login_phone_region_default)
        } else {
            savedInstanceState.getString("key_region_code")
                    ?: AppContext.getString(R.string.invite_phone_region_default)
        }

        // The message view starts hidden; showCount and showError reveal it. The !! throws if the
        // layout lacks this FrameLayout.
        tipPopup = EmptyView(layoutInflater, findViewById<FrameLayout>(R.id.fl_invite_layout)!!).apply {
            this.hide()
        }

        // The count panel stays hidden until showCount receives a positive count.
        findViewById<LinearLayout>(R.id.ll_invite_layout)?.visibility = View.GONE

        val topLayout = findViewById<TopLayout>(R.id.top_layout_invite_phone)
        topLayout?.setLeftImageClickListener { onBackPressed() }

        findViewById<EditText>(R.id.et_invite_phone)?.addTextChangedListener(this)

        findViewById<TextView>(R.id.tv_invite_region)
                ?.text = String.format(regionFormat, selectedRegionCode)

        findViewById<TextView>(R.id.tv_invite_region)
                ?.setOnClickListener {
                    ARouter.getInstance().build("/main/user/region")
                            .navigation(this@InvitePhoneActivity)
                }

        findViewById<EditText>(R.id.et_invite_phone)?.addTextChangedListener(this)

        findViewById<Button>(R.id.btn_invite_phone_confirm)?.setOnClickListener { _ ->
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }

            val regionCode = getRegionCode(this@InvitePhoneActivity)
            // Nothing is sent while no region code is set.
            if (regionCode != null) {
                val phoneNumber = findViewById<EditText>(R.id.et_invite_phone)?.text
                        ?.toString()?.trim() ?: return@setOnClickListener
                getPresenterOf(this@InvitePhoneActivity).sendInvite(regionCode, phoneNumber)
            }
        }

        registerEventBus()
        getPresenterOf(this).loadInviteCount()
    }

    /**
     * Holds the last count shown, so showInvite can derive the new count locally without reloading
     * it.
     */
    private var inviteQuota: Int = 0

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so that initView can restore the chosen region after the activity is recreated.
        outState.putString("key_region_code", selectedRegionCode)
        super.onSaveInstanceState(outState)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LoginSuccessEvent) {
        close()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventRegionSelect) {
        selectedRegionCode = event.region.number
        findViewById<TextView>(R.id.tv_invite_region)?.text = String.format(regionFormat, selectedRegionCode)
    }

    override fun onDestroy() {
        unregisterEventBus()
        findViewById<EditText>(R.id.et_invite_phone)?.removeTextChangedListener(this)
        super.onDestroy()
    }

    /**
     * 可以在这个方法里面给Presenter设置值
     */
    protected fun newPresenter(): InvitePhonePresenter = InvitePhonePresenter()

    private var tipPopup: EmptyView? = null

    override fun afterTextChanged(s: Editable?) {
        // The confirm button is enabled from seven characters up: "123456" keeps it disabled,
        // "1234567" enables it, and null text counts as length 0.
        findViewById<Button>(R.id.btn_invite_phone_confirm)?.isEnabled =
                (s?.length ?: 0) >= 7
    }

    override fun showCount(count: Int?) {
        // A null count is stored as 0 and takes the no-quota branch, just as zero does.
        inviteQuota = count ?: 0

        if (count != null && count > 0) {
            tipPopup?.hide()
            findViewById<LinearLayout>(R.id.ll_invite_layout)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_invite_count)?.text = count.toString()
        } else {
            findViewById<LinearLayout>(R.id.ll_invite_layout)?.visibility = View.GONE
            tipPopup?.showMessage(AppContext.getString(R.string.invite_phone_no_quota))
        }
    }

    override fun showError(description: String?) {
        findViewById<LinearLayout>(R.id.ll_invite_layout)?.visibility = View.GONE
        // A null description falls back to the generic request-failure text.
        tipPopup?.showMessage(description ?: AppContext.getString(R.string.text_request_failure))
    }

    override fun showInvite(regionCode: String, phoneNumber: String) {
        // With inviteQuota 3 this shows 2, while going from 1 to 0 hides the panel and shows the
        // no-quota message.
        showCount(inviteQuota - 1)

        // When isActive is false the count is still updated, but the success dialog is skipped.
        if (isActive) {
            val dialog = InviteSuccessDialog(this, regionCode, phoneNumber)
            DialogUtils.showDialog(this, dialog)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
