/*
 * Entry screen that holds back startup until the user has given privacy consent and granted
 * permissions, then hands navigation to SplashPresenter. On launch it first drops a duplicate
 * launcher start. It then either shows PrivacyDialog or, when consent is already stored, handles
 * any deep link and requests permissions. Agreeing in the dialog stores consent, starts Analytics
 * and joins the same path, and the presenter schedules the next page only once every permission is
 * granted.
 */
package com.dorvivia.main.splash

import android.Manifest
import android.content.Intent
import android.os.Bundle
import com.dorvivia.base.AgreementSettings
import com.dorvivia.base.Analytics
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.permission.PermissionManager
import com.dorvivia.base.showGoToSettingsOrLogoutDialog
import com.dorvivia.base.utils.DialogUtils
import com.dorvivia.main.app.DeepLinkManager
import com.shierke.shangzuo.R

class SplashActivity : MvpActivity<SplashPresenter>(), SplashView {
    /**
     * 页面是否可见
     */
    private var visible: Boolean = false

    override fun createPresenter(): SplashPresenter {
        return SplashPresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Finish a duplicate launcher start when this activity is not the task root
        try {
            val intent = this@SplashActivity.getIntent()
            val action = if (intent != null) {
                intent.getAction()
            } else {
                null
            }
            // A MAIN intent with the LAUNCHER category on an activity that is not the task root
            // occurs when the launcher starts the app while its task already exists. Finishing
            // here returns the user to that task instead of running the splash flow again. It
            // happens before setContentView, so no layout is inflated.
            if (!this@SplashActivity.isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && action != null && Intent.ACTION_MAIN == action) {
                finish()
                return
            }
        } catch (e: Exception) {
            // Ignore exceptions
        }

        setContentView(R.layout.main_activity_splash)

        setLightStatusBar(false)
        //检查是否同意隐私协议
        if (!AgreementSettings.isAgreed()) {
            showPrivacyDialog()
        } else {
            // Handle deep link
            DeepLinkManager.handleDeepLink(intent?.data)
            checkPermissions()
        }
    }

    private fun showPrivacyDialog() {
        val dialog = PrivacyDialog(this)
        dialog.setListener(object : PrivacyDialog.PrivacyDialogListener {
            override fun onClose() {
                close()
            }

            override fun onDeny() {
                // 拒绝协议：关闭应用
                close()
            }

            override fun onAgree() {
                // 同意协议：保存状态、初始化SDK、继续后续流程
                AgreementSettings.setAgreed(true)
                // On this path Analytics is started only after consent has been saved.
                Analytics.init()
                //处理深度链接
                DeepLinkManager.handleDeepLink(intent?.data)
                //检查权限
                checkPermissions()
            }
        })
        DialogUtils.showDialog(this, dialog)
    }

    override fun finish() {
        super.finish()
    }

    /**
     * Check and request required permissions
     */
    private fun checkPermissions() {
        val requiredPermissions =
            ArrayList<String>().apply {
                add(Manifest.permission.READ_PHONE_STATE)
                add(Manifest.permission.READ_EXTERNAL_STORAGE)
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        // Both answers in the settings dialog finish the activity, so startup goes on only when
        // all three listed permissions are granted.
        PermissionManager
            .requestPermissionsWithSettings(this, requiredPermissions, false) { allGranted ->
                if (allGranted) {
                    presenter.scheduleNavigation()
                } else {
                    showGoToSettingsOrLogoutDialog { goToSettings ->
                        if (goToSettings) {
                            finish()
                        } else {
                            finish()
                        }
                    }
                }
            }
    }

    override fun onStart() {
        super.onStart()
        visible = true
    }

    override fun onRestart() {
        super.onRestart()
        visible = true
    }

    override fun onStop() {
        super.onStop()
        visible = false
    }
}
