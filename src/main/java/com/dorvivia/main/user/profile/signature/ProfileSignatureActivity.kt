package com.dorvivia.main.user.profile.signature

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.dorvivia.base.AppContext
import com.dorvivia.base.UserSession
import com.dorvivia.base.activity.MvpActivity
import com.shierke.shangzuo.R
import kotlinx.android.synthetic.main.main_activity_profile_signature.*

class ProfileSignatureActivity : MvpActivity<SignaturePresenter>(), TextWatcher,
    SignatureField {

    private val countZeroText = AppContext.getString(R.string.profile_signature_count_zero)

    override fun createPresenter() = SignaturePresenter()

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_profile_signature)
        top_layout_profile_signature?.setLeftImageClickListener {
            onBackPressed()
        }
        btn_signature_save?.setOnClickListener {
            et_profile_signature?.text?.toString()?.let(presenter::updateSignature)
        }
        tv_profile_signature_count?.text = countZeroText
        et_profile_signature?.addTextChangedListener(this)
        if (savedInstanceState == null) {
            et_profile_signature?.setText(UserSession.getUser().userInfo?.signature ?: "")
        }
    }

    override fun onDestroy() {
        et_profile_signature?.removeTextChangedListener(this)
        super.onDestroy()
    }

    override fun afterTextChanged(s: Editable?) {
        tv_profile_signature_count?.text = s?.length?.toString() ?: countZeroText
        btn_signature_save?.isEnabled = (s != null) && (s.isNotEmpty())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

}
