/*
 * Shows the about screen: it inflates the layout, wires the top bar's left image to back
 * navigation, and fills the version row by inserting the installed version name into a localized
 * format string.
 */
package com.dorvivia.main.settings.about

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvivia.base.AppContext
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.utils.DeviceUtils
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R

@Route(path = "/main/settings/about")
class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_about)
        val topLayout = findViewById<TopLayout>(R.id.top_layout_about)
        if (topLayout != null) {
            topLayout.setLeftImageClickListener { v -> onBackPressed() }
        }

        // Only one argument, the version name, is passed to this format, so its placeholders must
        // fit a single value.
        val format = AppContext.getString(R.string.about_version_format)
        val tvVersionName = findViewById<TextView>(R.id.tv_version_name)
        if (tvVersionName != null) {
            tvVersionName.text = String.format(format, DeviceUtils.getVersionName(AppContext.getContext()))
        }
    }
}
