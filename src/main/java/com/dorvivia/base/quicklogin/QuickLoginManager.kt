/*
 * Keeps a weak handle on the one-click entry screen so that quit can finish it from anywhere.
 * initLoginView registers application-wide activity callbacks that compare each new activity with
 * the class the entry route resolves to, and showOneClickLogin opens that route. initLoginView
 * must run before the entry screen opens; otherwise nothing is remembered and quit does nothing.
 */
package com.dorvivia.base.quicklogin

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.AppContext
import java.lang.ref.WeakReference

/**
 * Stand-in for the carrier's one-click sign-in SDK, a sign-in service that can't run here.
 * This host has no carrier, so no number is ever prefetched and callers take the phone-login
 * path; the one-click entry screen is the app's own /user/login page.
 */
object QuickLoginManager {
    private const val ENTRY_PATH = "/user/login"
    /**
     * A weak reference, so remembering the screen never keeps a finished activity alive.
     */
    private var entryPage: WeakReference<Activity>? = null

    fun initLoginView() {
        (AppContext.getContext() as Application).registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity.javaClass == entryClass) entryPage = WeakReference(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** Reports (success, mobile number) on the main thread; here always (false, null). */
    fun prefetchMobileNumber(callback: (success: Boolean, mobileNumber: String?) -> Unit) {
        // Posting instead of calling directly means the callback always runs later, never inside
        // the caller's own call.
        Handler(Looper.getMainLooper()).post { callback(false, null) }
    }

    fun showOneClickLogin() {
        ARouter.getInstance().build(ENTRY_PATH).navigation()
    }

    fun quit() {
        // Finishes the remembered screen if it still exists, then forgets it, so a second quit
        // does nothing.
        entryPage?.get()?.finish()
        entryPage = null
    }

    /** The entry screen's class, resolved from its route once. */
    private val entryClass: Class<*>? by lazy {
        // completion fills the postcard's destination from the route table; if it throws,
        // entryClass is null and no activity ever matches.
        runCatching { ARouter.getInstance().build(ENTRY_PATH).also { LogisticsCenter.completion(it) }.destination }.getOrNull()
    }
}
