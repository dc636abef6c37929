/*
 * Configures a WebView at construction for pages with JavaScript and DOM storage, no caching,
 * fixed text scale and no zoom, and appends to the default user agent.
 */
package com.dorvivia.main.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView

class XWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    init {
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.javaScriptEnabled = true
        // Mixed content mode exists only from Lollipop (API 21) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        settings.allowFileAccess = false
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.setSupportZoom(false)
        settings.setBuiltInZoomControls(false)
        // With wide viewport and overview mode, the page honours its viewport meta tag and starts
        // zoomed out to fit the screen width.
        settings.useWideViewPort = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings.textZoom = 100
        settings.setAppCacheEnabled(false)
        settings.loadWithOverviewMode = true
        settings.domStorageEnabled = true

        //自动打开窗口
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setGeolocationEnabled(true)
        settings.savePassword = false

        settings.allowContentAccess = true
        settings.allowFileAccess = true
        settings.userAgentString = settings.userAgentString + "Android"
    }
}
