/*
 * Shows one web page in a full-screen WebView, taking the address and title from the launching
 * intent and closing at once when the url extra is missing. onCreate wires the title bar's left
 * icon to onBackPressed, installs the two inner clients and starts the first load.
 * WebViewClientImpl then routes every later navigation either to dispatchSpecialUrl, which hands
 * tel: and market: links to AppSettings, or back into the same WebView. WebChromeClientImpl drives
 * the progress bar and asks the user before a page gets location access. The back key walks the
 * WebView history before leaving, and onDestroy destroys the WebView.
 */
package com.dorvivia.main.web

import android.app.AlertDialog
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorvivia.base.AppContext
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.utils.AppSettings
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R

/**
 * Registered with ARouter under this path; the activity reads string extras named url and title
 * from the intent that starts it.
 */
@Route(path = "/main/web")
class WebViewActivity : BaseActivity() {
    /**
     * 需要加载的URL
     */
    private var url: String? = null

    /**
     * 标题
     */
    private var title: String? = null

    private var paused = false

    /**
     * Each of these properties calls findViewById on every access rather than caching the view, so
     * they return the views only after setContentView has run in onCreate.
     */
    private val top_layout_web_view get() = findViewById<TopLayout>(R.id.top_layout_web_view)
    private val web_view get() = findViewById<WebView>(R.id.web_view)
    private val pb_web get() = findViewById<ProgressBar>(R.id.pb_web)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_web_view)

        // A missing url extra ends the activity before any view is configured; a missing title
        // leaves title null, and that null is passed to setTitleText unchanged.
        url = intent.getStringExtra("url")
        title = intent.getStringExtra("title")

        if (null == url) {
            finish()
            return
        }

        var tlWv: TopLayout? = top_layout_web_view
        if (tlWv != null) {
            // Routing the left icon through onBackPressed gives it the same history-first
            // behaviour as the system back key.
            tlWv.setLeftImageClickListener { //  若wv能回退,则退回上一步浏览的网页
                onBackPressed()
            }
        }

        var tl: TopLayout? = top_layout_web_view
        if (tl != null) {
            tl.setTitleText(title);
        }

        LogUtils.logInfo("WebViewActivity", "mUrl is :" + url)
        //初始化WebView
        web_view.apply {
            isHorizontalScrollBarEnabled = false//水平不显示小方块
            isVerticalScrollBarEnabled = false //垂直不显示小方块
            // Replacing the default clients sends every navigation, progress and permission event
            // through the inner classes below.
            webViewClient = WebViewClientImpl()
            webChromeClient = WebChromeClientImpl()
        }

        // Removes any JavaScript bridge objects registered under these three names, so scripts in
        // loaded pages cannot call them.
        web_view.removeJavascriptInterface("searchBoxJavaBridge_");
        web_view.removeJavascriptInterface("accessibility");
        web_view.removeJavascriptInterface("accessibilityTraversal");


        // 检查进度条
        var progressBar: ProgressBar? = pb_web
        progressBar?.let {
            // onProgressChanged reports values from 0 to 100, so the bar's maximum is set to match
            // that range.
            progressBar.max = 100
        }

        // 检查url参数，加载对应url
        if (!url.isNullOrEmpty()) {
            // url is already known to be non-null here, so this check only skips the load when the
            // extra was an empty string, which leaves a blank page.
            web_view.loadUrl(url!!)
        }
    }


    override fun onPause() {
        paused = false
        super.onPause()
    }

    /**
     * Each press pops one entry of the WebView history; only when no earlier page remains does the
     * default handling close the activity.
     */
    override fun onBackPressed() { //  若wv能回退,则退回上一步浏览的网页
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        web_view?.let {
            // Destroyed before the superclass teardown; the WebView must not be used after this
            // call.
            web_view.destroy()
        }

        super.onDestroy()
    }

    /**
     * 特殊url分发
     *
     */

    private fun dispatchSpecialUrl(url: String?): Boolean {
        // Returns true when the URL was handed to another app: tel: links go to the dialer and
        // market: links to the store through AppSettings. Null, empty and every other scheme
        // return false, so the caller loads them itself; for example tel:123 returns true and
        // nothing loads in the WebView.
        if (!url.isNullOrEmpty()) {
            if (url!!.startsWith("tel:")) {
                AppSettings.openDialer(this, url)
                return true
            }
            if (url.startsWith("market:")) {
                AppSettings.openMarket(this, url)
                return true
            }
        }
        return false
    }

    /**
     * 编辑WebViewClient
     */
    private inner class WebViewClientImpl : WebViewClient() {
        //设置url跳转处理类
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Returning true in every case stops the WebView from navigating by itself; URLs that
            // are not special are loaded again explicitly with view.loadUrl, so each link passes
            // through dispatchSpecialUrl first. A null view drops the navigation.
            if (debugEnabled) {
                LogUtils.logInfo("WebViewActivity", "WebViewActivity#shouldOverrideUrlLoading#url:$url")
            }
            if (!dispatchSpecialUrl(url)) {
                if (null != view) {
                    view.loadUrl(url)
                }
            }
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView?,request: WebResourceRequest?): Boolean {
            if (debugEnabled) {
                LogUtils.logInfo("WebViewActivity",
                    "WebViewActivity#shouldOverrideUrlLoading,url:"+request?.url
                )
            }
            // Same routing as the String overload, with the URL taken from the request.
            if (!dispatchSpecialUrl(request?.url?.toString())) {
                if (null != view) {
                    view.loadUrl(request?.url?.toString())
                }
            }
            return true
        }


        /**
         * The page lifecycle callbacks only log in debug builds and change no state.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (debugEnabled) {
                LogUtils.logInfo("WebViewActivity", "WebViewActivity#onPageStarted#url:$url")
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (debugEnabled) {
                LogUtils.logInfo("WebViewActivity", "WebViewActivity#onPageFinished#url:$url")
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            if (debugEnabled) {
                // Load errors are only logged; nothing here retries or shows a message.
                LogUtils.logInfo("WebViewActivity","WebViewActivity#onReceivedError#error:"+error)
            }
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // 证书校验失败时不继续加载
            handler?.cancel()
        }
    }

    /**
     * 编辑WebChromeClient
     */
    inner class WebChromeClientImpl : WebChromeClient() {
        /**
         * Page titles are not applied to the title bar, which keeps the title from the intent.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            val progressBar: ProgressBar? = pb_web
            // Updates are skipped while isActive is false. The bar is hidden once progress reaches
            // 100 and shown again for any lower value, so it reappears when a new navigation
            // starts.
            if (null != progressBar && isActive) {
                progressBar.progress = newProgress
                if (progressBar.progress == 100) {
                    progressBar.visibility = View.GONE
                } else {
                    if (progressBar.visibility != View.VISIBLE) {
                        progressBar.visibility = View.VISIBLE
                    }
                }
            }
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
            // With no callback or a finishing activity no dialog is shown, and a non-null callback
            // is told the request is denied.
            if (null == callback || isFinishing) {
                callback?.invoke(origin, false, false)
                return
            }
            // OK grants, while Cancel or dismissing the dialog denies; the final false passed to
            // invoke means the choice is not retained for later requests from the same origin.
            AlertDialog.Builder(this@WebViewActivity)
                .setMessage("$origin 请求获取您的位置信息")
                .setPositiveButton(android.R.string.ok) { _, _ -> callback.invoke(origin, true, false) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> callback.invoke(origin, false, false) }
                .setOnCancelListener { callback.invoke(origin, false, false) }
                .show()
        }
    }

    companion object {


        /**
         * Read once when the class is loaded; it gates all debug logging in the clients above.
         */
        @JvmStatic
        private val debugEnabled = AppContext.isDebuggable()
    }

}
