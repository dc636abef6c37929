/*
 * Builds the settings menu screen. Each row found in the layout gets a click listener, and most of
 * them open another screen through an ARouter path (account, notification, blacklist, about). The
 * three web rows share the "/main/web" route and pass it a title and a URL. The cache row and the
 * logout button go through the presenter instead. initView ends by requesting the cache size,
 * which arrives through showCacheSize. Rows missing from the layout are skipped without error.
 */
package com.dorvivia.main.settings.settings

import android.os.Bundle
import android.widget.Button
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.AppContext
import com.dorvivia.base.api.ApiUrls
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.main.widget.SettingsItemView
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R

@Route(path = "/main/settings/settings")
class SettingsActivity : MvpActivity<SettingsPresenter>(), SettingsView {

    override fun createPresenter(): SettingsPresenter {
        return SettingsPresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_settings)
        val topLayout = findViewById<TopLayout>(R.id.top_layout_settings)
        if (topLayout != null) {
            topLayout.setLeftImageClickListener { v -> onBackPressed() }
        }

        // account
        val sivAccount = findViewById<SettingsItemView>(R.id.siv_account)
        if (sivAccount != null) {
            // navigation(this) passes this activity as the context for starting the routed screen.
            sivAccount.setOnClickListener { v ->
                ARouter.getInstance()
                        .build("/main/settings/account")
                        .navigation(this)
            }
        }

        // notification
        val sivNotification = findViewById<SettingsItemView>(R.id.siv_notification)
        if (sivNotification != null) {
            sivNotification.setOnClickListener { v ->
                ARouter.getInstance()
                        .build("/main/settings/notification")
                        .navigation(this)
            }
        }

        // black list
        val sivBlackList = findViewById<SettingsItemView>(R.id.siv_black_list)
        if (sivBlackList != null) {
            sivBlackList.setOnClickListener { v ->
                ARouter.getInstance()
                        .build("/main/user/blacklist")
                        .navigation(this)
            }
        }

        // storage space
        val sivClearCache = findViewById<SettingsItemView>(R.id.siv_clear_cache)
        if (sivClearCache != null) {
            // The presenter clears the cache. The view's onCacheCleared callback then recomputes the
            // size shown on this row.
            sivClearCache.setOnClickListener { v ->
                presenterOf(this).clearCache()
            }
        }

        // about
        val sivAbout = findViewById<SettingsItemView>(R.id.siv_about)
        if (sivAbout != null) {
            sivAbout.setOnClickListener { v ->
                ARouter.getInstance()
                        .build("/main/settings/about")
                        .navigation(this)
            }
        }

        // service protocol
        val sivServiceProtocol = findViewById<SettingsItemView>(R.id.siv_service_protocol)
        if (sivServiceProtocol != null) {
            // The web route receives the title from string resources and the URL from ApiUrls as
            // string extras named "title" and "url"; the privacy and feedback rows below use the
            // same keys.
            sivServiceProtocol.setOnClickListener { v ->
                ARouter.getInstance()
                        .build("/main/web")
                        .withString("title", AppContext.getString(R.string.settings_service_protocol))
                        .withString("url", ApiUrls.getServiceUrl())
                        .navigation(this)
            }
        }

        // privacy protocol
        val sivPrivacyProtocol = findViewById<SettingsItemView>(R.id.siv_privacy_protocol)
        if (sivPrivacyProtocol != null) {
            sivPrivacyProtocol.setOnClickListener { v ->
                ARouter.getInstance()
                        .build("/main/web")
                        .withString("title", AppContext.getString(R.string.settings_privacy_protocol))
                        .withString("url", ApiUrls.getPrivacyPolicyUrl())
                        .navigation(this)
            }
        }

        // feedback
        val sivFeedback = findViewById<SettingsItemView>(R.id.siv_feedback)
        if (sivFeedback != null) {
            sivFeedback.setOnClickListener { v ->
                ARouter.getInstance()
                        .build("/main/web")
                        .withString("title", AppContext.getString(R.string.settings_feedback))
                        .withString("url", ApiUrls.getFeedbackUrl())
                        .navigation(this)
            }
        }

        // logout
        val btnLogout = findViewById<Button>(R.id.btn_logout)
        if (btnLogout != null) {
            btnLogout.setOnClickListener { v ->
                if (!ClickUtils.isClickAllowed()) return@setOnClickListener
                presenterOf(this).logout()
            }
        }

        // init
        presenterOf(this).calculateCacheSize()
    }

    override fun onCacheCleared() {
        // refresh
        presenterOf(this).calculateCacheSize()
    }

    /**
     * Receives the size already formatted as text and puts it in the clear-cache row's right-hand
     * text; the activity does no unit conversion.
     */
    override fun showCacheSize(size: String) {
        val sivClearCache = findViewById<SettingsItemView>(R.id.siv_clear_cache)
        if (sivClearCache != null) {
            sivClearCache.setRightText(size)
        }
    }

    companion object {
        /**
         * The !! assumes the MVP base has created the presenter before initView or any click runs;
         * a null presenter would throw here.
         */
        fun presenterOf(activity: SettingsActivity): SettingsPresenter {
            return activity.presenter!!
        }
    }
}
