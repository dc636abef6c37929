/*
 * Holds the user on a waiting screen until the server reports an invitation: each onStart asks the
 * presenter to check, and a positive answer routes the user on and closes this page. The quit
 * button prefetches the phone number; on success it opens one-click login and defers closing to
 * onStop, otherwise it opens phone login and closes at once. A text link opens the reduce-time
 * dialog.
 */
package com.dorvivia.main.user.login.wait

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.Analytics
import com.dorvivia.base.AppContext
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.quicklogin.QuickLoginManager
import com.dorvivia.base.utils.DialogUtils
import com.shierke.shangzuo.R

@Route(path = "/main/user/login/wait")
class WaitActivity : MvpActivity<WaitPresenter>(), LoginWaitView {

    // 打开一键登录页后，在 onStop 时关闭本页
    private var pendingFinish = false

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_wait)
        // Views are looked up with safe calls, so a view missing from the layout just gets no
        // listener.
        findViewById<TextView>(R.id.tv_reduce_time)?.setOnClickListener {
            DialogUtils.showDialog(this, WaitReduceTimeDialog(this))
        }
        findViewById<Button>(R.id.btn_wait_quit)?.setOnClickListener { executeLogout() }
        Analytics.trackEvent("WaitInvitation")
    }

    override fun onStop() {
        // The flag is set only in the success branch of executeLogout, so an ordinary trip to the
        // background leaves this page open.
        if (pendingFinish) {
            close()
        }
        super.onStop()
    }

    private fun executeLogout() {
        AppContext.initModules()
        // Only the Boolean result chooses the branch; the second callback argument is ignored.
        QuickLoginManager.prefetchMobileNumber { result, _ ->
            if (result) {
                QuickLoginManager.showOneClickLogin()
                pendingFinish = true
            } else {
                ARouter.getInstance().build("/main/user/login/phone").navigation()
                close()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back from the background checks again.
        presenter.checkInvitation()
    }

    override fun createPresenter(): WaitPresenter = WaitPresenter()
}
