/*
 * Shows the signed-in account's phone number. After the MVP base creates the presenter, initView
 * inflates the layout, wires the top bar's left image to back navigation, and formats the current
 * session user's region and account into the phone row.
 */
package com.dorvivia.main.settings.account

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvivia.base.AppContext
import com.dorvivia.base.User
import com.dorvivia.base.UserSession
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R

@Route(path = "/main/settings/account")
class AccountActivity : MvpActivity<AccountPresenter>(), AccountView {
    override fun createPresenter(): AccountPresenter {
        return AccountPresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_account)
        val topLayout = findViewById<TopLayout>(R.id.top_layout_account)
        if (topLayout != null) {
            topLayout.setLeftImageClickListener { v -> onBackPressed() }
        }

        val user: User = UserSession.getUser()
        val format = AppContext.getString(R.string.account_phone_format)
        val tvPhone = findViewById<TextView>(R.id.tv_phone)

        if (tvPhone != null) {
            // A null account becomes an empty string so the row shows the region alone instead of
            // the text "null"; region is the first format argument and account the second.
            tvPhone.text = String.format(format, user.region, if (user.account == null) "" else user.account)
        }
    }
}
