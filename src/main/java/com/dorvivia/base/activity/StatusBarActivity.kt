/*
 * Makes the status bar transparent and tints it from theme attributes whenever content is set and
 * the theme turns on windowTranslucentStatus. It also offers theme attribute readers, EventBus
 * registration helpers and a per-activity cache of views by id. The tint object exists only after
 * initStatusBar has run. Until then, setStatusBarColor has no effect, as in activities whose theme
 * leaves translucency off.
 */
package com.dorvivia.base.activity

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import com.dorvivia.base.AppContext
import com.dorvivia.base.AppRes
import com.dorvivia.base.utils.StatusBarTint
import org.greenrobot.eventbus.EventBus

open class StatusBarActivity : AppCompatActivity() {
    private var statusBarTint: StatusBarTint? = null

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // A theme without the attribute gives false, and the status bar is then left as the
        // platform draws it.
        val translucentStatus = getThemeBoolean(this, android.R.attr.windowTranslucentStatus, false)
        if (translucentStatus) {
            initStatusBar()
        }
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        val translucentStatus = getThemeBoolean(this, android.R.attr.windowTranslucentStatus, false)
        if (translucentStatus) {
            initStatusBar()
        }
    }

    //沉浸式状态栏，保留颜色、样式接口
    private fun initStatusBar() {
        //创建全透明状态栏
        setTranslucentWindow()
        // Setup runs on every setContentView call with translucency on, creating a fresh tint
        // object each time.
        this.statusBarTint = StatusBarTint(this)
        statusBarTint?.setTintEnabled(true)
        // A theme without colorPrimaryDark yields 0, which is a fully transparent color.
        val theme_color_primary_dark = getThemeColor(this, AppRes.AttrRes.colorPrimaryDark, 0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            statusBarTint?.setTintColor(theme_color_primary_dark)
            // With this attribute true, the light flag makes the system draw dark status bar icons
            // over a light tint.
            val status_bar_dark_enable = getThemeBoolean(this, AppRes.AttrRes.theme_status_bar_dark_enable, false)
            val decorView = window.decorView
            val visibility = decorView.systemUiVisibility
            // Sets or clears only the light flag. Every other visibility flag already on the decor
            // view is kept.
            decorView.systemUiVisibility =
                if (status_bar_dark_enable)
                    visibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                else visibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else {
            val color = AppContext.resources.getColor(AppRes.ColorRes.color_status_bar_foreground_bg)
            // The light flag is only applied from M on. Before that, the foreground color is
            // composited over the primary dark color, so an opaque foreground hides the primary
            // color completely.
            val colorBurn = ColorUtils.compositeColors(color, theme_color_primary_dark)
            statusBarTint?.setTintColor(colorBurn)
        }
    }


    /**
     * Below M this does nothing, since the light status bar flag does not exist there.
     */
    fun setLightStatusBar(enable: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val visibility = decorView.systemUiVisibility
            decorView.systemUiVisibility =
                if (enable)
                    visibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                else visibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    //透明状态栏
    private fun setTranslucentWindow() {
        val window = this.window
        // The translucent flags are cleared because, while the translucent status flag is set, the
        // window's status bar color is not applied.
        window.clearFlags(
            (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        )
        // This replaces the whole visibility value, so initStatusBar must apply its light flag
        // after this call, as it does.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window's status bar color only takes effect with this flag on. Transparent lets
            // content laid out behind the bar show through.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    fun setStatusBarColor(color: Int) {
        statusBarTint?.setTintColor(color)
    }

    //eventBus注册与注销
    protected fun registerEventBus() {
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    protected fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun getThemeColor(context: Context, themeId: Int, defaultColor: Int): Int {
        var color = defaultColor
        // Passing a null attribute set reads the value from the context's theme. Index 0 is the
        // single requested attribute, and the default comes back when the theme lacks it.
        val arr = context.obtainStyledAttributes(null, intArrayOf(themeId))
        try {
            color = arr.getColor(0, defaultColor)
        } finally {
            arr?.recycle()
        }
        return color
    }

    fun getThemeBoolean(context: Context, themeId: Int, defaultValue: Boolean): Boolean {
        var value = defaultValue
        val arr = context.obtainStyledAttributes(null, intArrayOf(themeId))
        try {
            value = arr.getBoolean(0, defaultValue)
        } finally {
            arr?.recycle()
        }
        return value
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Subclasses that override this keep their own caches. A null result is not kept as a hit, so
     * an id that found no view is looked up again on the next call.
     */
    open fun getViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }
}
