/*
 * Screen for entering an invite code, routed at "/main/invite/code". The confirm button is enabled
 * only while the code field holds text, and tapping it navigates to "/main/user/login/wait"
 * through ARouter. The activity acts as the field's TextWatcher: it registers in initView and
 * unregisters in onDestroy.
 */
package com.dorvivia.main.invite.code

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.presenter.Presenter
import com.dorvivia.base.widget.EmojiEditText
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R

@Route(path = "/main/invite/code")
class InviteCodeActivity : MvpActivity<Presenter>(), InviteCodeView, TextWatcher {

    override fun createPresenter(): Presenter {
        return newPresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_invite_code)

        val topLayout = findViewById<TopLayout>(R.id.top_layout_invite_code)
        topLayout?.setLeftImageClickListener { onBackPressed() }

        val etInviteCode = findViewById<EmojiEditText>(R.id.et_invite_code)
        etInviteCode?.addTextChangedListener(this)

        val btnInviteCode = findViewById<Button>(R.id.btn_invite_code)
        btnInviteCode?.setOnClickListener { _ ->
            ARouter.getInstance().build("/main/user/login/wait")
                    .navigation(this@InviteCodeActivity)
        }

    }

    override fun onDestroy() {
        // Removing the watcher before teardown stops the field from calling back into the
        // destroyed activity.
        findViewById<EmojiEditText>(R.id.et_invite_code)?.removeTextChangedListener(this)
        super.onDestroy()
    }

    /**
     * 可以在这个方法里面给Presenter设置值
     */
    protected fun newPresenter(): InviteCodePresenter = InviteCodePresenter()

    override fun afterTextChanged(s: Editable?) {
        // Null text counts as empty and keeps the button disabled.
        findViewById<Button>(R.id.btn_invite_code)?.isEnabled = s?.isNotEmpty() ?: false
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
