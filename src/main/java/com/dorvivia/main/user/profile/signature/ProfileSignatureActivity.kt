/*
 * Lets the user edit their signature: on first creation the EditText is filled from the cached
 * UserSession user, and a TextWatcher keeps the character count and the save button state in step
 * with the text. Save hands the current text to SignaturePresenter, which does the network update
 * and reports back through ProfileSignatureView. The view properties are getters that call
 * findViewById on every access, so they return null until setContentView has run in initView.
 */
package com.dorvivia.main.user.profile.signature

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvivia.base.AppContext
import com.dorvivia.base.UserSession
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R

@Route(path = "/main/user/profile/signature")
class ProfileSignatureActivity : MvpActivity<SignaturePresenter>(), TextWatcher,
    ProfileSignatureView {

    private val top_layout_profile_signature get() = findViewById<TopLayout>(R.id.top_layout_profile_signature)
    private val btn_signature_save get() = findViewById<Button>(R.id.btn_signature_save)
    private val et_profile_signature get() = findViewById<EditText>(R.id.et_profile_signature)
    private val tv_profile_signature_count get() = findViewById<TextView>(R.id.tv_profile_signature_count)

    /**
     * Resolved once when the activity is constructed; it is shown before any text is set and
     * whenever afterTextChanged receives a null Editable.
     */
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
        // The watcher is registered before the setText below, so the prefilled signature updates
        // the count and the save button right away.
        et_profile_signature?.addTextChangedListener(this)
        // Only on a fresh start; on recreation the field keeps what the user typed instead of
        // being reset to the stored signature.
        if (savedInstanceState == null) {
            et_profile_signature?.setText(UserSession.getUser().userInfo?.signature ?: "")
        }
    }

    override fun onDestroy() {
        // Detaches this activity as the watcher before the base class tears the screen down.
        et_profile_signature?.removeTextChangedListener(this)
        super.onDestroy()
    }

    override fun afterTextChanged(s: Editable?) {
        // The count is the raw length in decimal, e.g. "hello" shows "5".
        tv_profile_signature_count?.text = s?.length?.toString() ?: countZeroText
        // Empty text disables save, so the button never submits an empty signature.
        btn_signature_save?.isEnabled = (s != null) && (s.isNotEmpty())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

}
