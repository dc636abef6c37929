/*
 * Holds the Application as a process-wide singleton and exposes it to code outside any Activity,
 * along with its resources, strings and debug flag. It also builds ARouter navigations to the home
 * route and resets modules. init must run before any other member, because application is lateinit
 * and reading it earlier throws.
 */
package com.dorvivia.base

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.alibaba.android.arouter.launcher.ARouter

object AppContext {
    private lateinit var application: Application
    private var advertisingId: String? = null
    /**
     * Defaults to true, but init overwrites it.
     */
    private var debuggable = true

    fun init(context: Application, debuggable: Boolean) {
        application = context
        AppContext.debuggable = debuggable
    }

    fun getContext(): Context {
        return application
    }

    fun isDebuggable(): Boolean {
        return debuggable
    }

    fun getString(id: Int): String {
        return application.getString(id)
    }

    val resources: Resources
        get() = application.resources

    fun navigateHome(action: Int) {
        ARouter.getInstance().build("/main/home")
            .withInt("key_home_action", action)
            .navigation()
    }

    fun navigateHomeWithPrefetch(success: Boolean) {
        ARouter.getInstance().build("/main/home")
            .withInt("key_home_action", 3)
            .withBoolean("key_home_prefetch_success", success)
            .navigation()
    }

    fun initModules() {
        // The session is cleared before ModuleInitializer.init runs.
        UserSession.clear()
        ModuleInitializer.init()
    }

    fun setAdvertisingId(adid: String) {
        advertisingId = adid
    }

    val channel: String
        get() = "Official"
}
