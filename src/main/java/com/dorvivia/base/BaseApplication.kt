package com.dorvivia.base

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.b.a
import com.dorvivia.base.utils.LogUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.scwang.smart.refresh.a.a_2
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.IOException
import java.util.concurrent.Executors

open class BaseApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate so AppContext is usable there; it always passes false, so
        // AppContext.isDebuggable() returns false from here on.
        AppContext.init(this, false)
    }

    override fun onCreate() {
        super.onCreate()
        // These two calls run only when debuggable, and always before a.a(this).
        if (AppContext.isDebuggable()) {
            a.d()
            a.b()
        }
        a.a(this)
        initRefreshLayout()
        initAdvertisingId()
    }

    private fun initAdvertisingId() {
        // The advertising ID lookup blocks, so it runs off the main thread; each call creates a
        // new executor.
        Executors.newSingleThreadExecutor().execute {
            val s = fetchAdvertisingId(this@BaseApplication)
            LogUtils.logInfo("BaseApplication", "get google adid:" + s.toString())
            if (s != null) {
                AppContext.setAdvertisingId(s)
            }
        }
    }

    /**
     * Open so subclasses can supply the ID another way. When Play services are missing or fail,
     * this returns an empty string, not null.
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
        a_2.q = getString(R.string.text_footer_pulling)
        a_2.r = getString(R.string.text_footer_release)
        a_2.t = getString(R.string.text_footer_refreshing)
        a_2.s = getString(R.string.text_footer_loading)
        a_2.u = getString(R.string.text_footer_finish)
        a_2.v = getString(R.string.text_footer_failed)
        a_2.w = getString(R.string.text_footer_nothing)

        // The creators are registered after the footer texts are set, so footers they build pick
        // up these texts.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(HeaderCreator())
        SmartRefreshLayout.setDefaultRefreshFooterCreator(FooterCreator)
    }

    companion object {
    }
}
