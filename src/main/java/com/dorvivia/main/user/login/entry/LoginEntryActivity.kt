/*
 * Login entry screen built on the MVP base. It supplies its own presenter, sets its layout in
 * initView and wires the other-phone button to the phone-number login route.
 */
package com.dorvivia.main.user.login.entry

import android.os.Bundle
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.activity.MvpActivity
import com.shierke.shangzuo.R

@Route(path = "/user/login")
class LoginEntryActivity : MvpActivity<LoginEntryPresenter>(), LoginEntryView {

    companion object {}

    override fun createPresenter(): LoginEntryPresenter {
        return LoginEntryPresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_acitivty_login_entry)
        intent?.getStringExtra("key_prefetch_token")
        intent?.getStringExtra("key_prefetch_mobile_number")
        //其他手机登录点击事件

        val btnOtherPhone = findViewById<Button>(R.id.btn_other_phone)
        // PhoneActivity declares this same path in its @Route, so the button opens that screen.
        btnOtherPhone?.setOnClickListener { ARouter.getInstance().build("/main/user/login/phone").navigation(this) }
    }
}
