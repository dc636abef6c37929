/*
 * Lets the user edit the nickname, prefilled from UserSession, and hands the text to
 * NicknamePresenter when save is tapped. The activity watches its own edit box so the save button
 * is enabled only while text is present. On success the presenter calls close on this view.
 */
package com.dorvivia.main.user.profile.nickname

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvivia.base.UserSession
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.widget.EmojiEditText
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R

@Route(path = "/main/user/profile/nickname")
class ProfileNickNameActivity : MvpActivity<NicknamePresenter>(), ProfileNicknameView, TextWatcher {

    override fun createPresenter(): NicknamePresenter = NicknamePresenter()

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_profile_nickname)

        // top bar
        findViewById<TopLayout>(R.id.top_layout_profile_nickname)?.setLeftImageClickListener {
            onBackPressed()
        }
        //处理编辑框
        findViewById<EmojiEditText>(R.id.et_profile_nickname)?.addTextChangedListener(this)
        //点击保存按钮
        findViewById<Button>(R.id.btn_profile_nickname_save)?.setOnClickListener {
            val nickname = findViewById<EmojiEditText>(R.id.et_profile_nickname)?.text?.toString()
            // Empty input is kept out only by the button's enabled state. A null value occurs only
            // when the edit view is missing, and then nothing is sent.
            if (nickname != null) {
                presenter.updateNickname(nickname)
            }
        }
        // Prefilling only on a fresh start keeps the text the edit box restores after recreation
        // instead of overwriting it.
        if (savedInstanceState == null) {
            findViewById<EmojiEditText>(R.id.et_profile_nickname)?.setText(UserSession.getUser().userInfo?.nickname
                    ?: "")
        }
    }

    override fun onDestroy() {
        findViewById<EmojiEditText>(R.id.et_profile_nickname)?.removeTextChangedListener(this)
        super.onDestroy()
    }

    override fun afterTextChanged(s: Editable?) {
        findViewById<Button>(R.id.btn_profile_nickname_save)?.isEnabled = !s.isNullOrEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
