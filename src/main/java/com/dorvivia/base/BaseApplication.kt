/*
 * Sets up process-wide state at app start. AppContext is initialized first, in attachBaseContext,
 * so the context is usable before onCreate. onCreate then starts ARouter, sets the
 * SmartRefreshLayout defaults and begins a background lookup of the Google advertising ID. The
 * class and fetchAdvertisingId are open, so a subclass can extend startup or replace the ID
 * lookup.
 */
package com.dorvivia.base

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.utils.LogUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.IOException
import java.util.concurrent.Executors

open class BaseApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Passes false, so isDebuggable returns false and the ARouter log and debug calls in
        // onCreate are skipped.
        AppContext.init(this, false)
    }

    override fun onCreate() {
        super.onCreate()
        // These two calls run only when debuggable, and always before ARouter.init(this).
        if (AppContext.isDebuggable()) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        // ARouter must be initialized before any navigation, including AppContext.navigateHome and
        // navigateHomeWithPrefetch.
        ARouter.init(this)
        initRefreshLayout()
        initAdvertisingId()
    }

    private fun initAdvertisingId() {
        // The advertising ID lookup blocks, so it runs off the main thread, on an executor that is
        // shut down once the lookup is handed to it.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val s = fetchAdvertisingId(this@BaseApplication)
            LogUtils.logInfo("BaseApplication", "get google adid:" + s.toString())
            // A null result leaves the stored ID unchanged; any string, including the empty one
            // returned after a caught error, is stored.
            if (s != null) {
                AppContext.setAdvertisingId(s)
            }
        }
        // shutdown lets the queued lookup finish but accepts no further tasks, so the thread ends
        // once the lookup is done.
        executor.shutdown()
    }

    /**
     * Runs on the executor thread, so blocking here does not stall onCreate. It returns the ID, or
     * an empty string after any of the three caught exceptions, whose stack traces are printed.
     */
    open fun fetchAdvertisingId(context: Context): String? {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun initRefreshLayout() {
        // load more
        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.text_footer_pulling)
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.text_footer_release)
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.text_footer_refreshing)
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.text_footer_loading)
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.text_footer_finish)
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.text_footer_failed)
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.text_footer_nothing)

        // The defaults apply to any SmartRefreshLayout that sets no header or footer of its own.
        // HeaderCreator is a fresh instance, while FooterCreator is a shared object.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(HeaderCreator())
        SmartRefreshLayout.setDefaultRefreshFooterCreator(FooterCreator)
    }
}
