/*
 * Sorts each Retrofit reply wrapped in BaseResponse into overridable hooks that only log by
 * default: a missing body, a success code, an invalid token, any other code, or a transport
 * failure split by whether the device is online. The constructor flags decide whether the
 * token-invalid path is taken and whether an offline failure shows a toast. The token toast
 * throttle and the suppress switch live in the companion, so every instance shares them.
 */
package com.dorvivia.base.api.callback

import com.dorvivia.base.AppContext
import com.dorvivia.base.AppRes
import com.dorvivia.base.api.response.BaseResponse
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.factory.TokenInvalidEvent
import com.dorvivia.base.quicklogin.QuickLoginManager
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.base.utils.NetworkUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketTimeoutException

abstract class HttpCallback<T>(private val handleTokenInvalid: Boolean, private val showNetworkError: Boolean) :
    Callback<BaseResponse<T>> {
    private var call: Call<BaseResponse<T>>? = null
    private var response: Response<BaseResponse<T>>? = null
    /**
     * Set from the body on every response before any hook runs, so subclasses can read it inside
     * their hooks; a null body resets it to null, and onFailure leaves it unchanged.
     */
    protected var errorMessage: String? = null
        private set

    override fun onResponse(call: Call<BaseResponse<T>>, response: Response<BaseResponse<T>>) {
        this.call = call
        this.response = response
        val responseBody = response.body()
        errorMessage = responseBody?.errorMessage
        if (responseBody == null) {
            onBodyEmpty()
            return
        }
        val requestResult = responseBody.result
        val returnCode = responseBody.returnCode
        // Success means returnCode equals "1000"; result may still be null and is passed on as is.
        if (responseBody.isRequestSuccess) {
            onSuccess(requestResult)
        } else {
            // With handleTokenInvalid false, the invalid-token code "1003" falls through to
            // onCodeFailure like any other code.
            if (responseBody.isTokenInvalid && handleTokenInvalid) {
                // token失效操作
                val now = System.currentTimeMillis()
                // The throttle is shared by all callbacks: a toast at 10000 ms blocks another at
                // 12500 ms (2500 is not over 3000) but not one at 13001 ms. The time is stamped
                // even while suppressed, so suppression still restarts the window.
                if (now - lastTokenToastTime > 3000) {
                    if (!tokenToastSuppressed)
                        ToastHelper.show(AppRes.StringRes.text_token_invalid)
                    lastTokenToastTime = now
                }
                // The reset and the navigation run inside the prefetch callback, where onError
                // gets an IllegalStateException; returning right after keeps onCodeFailure from
                // also firing.
                QuickLoginManager.prefetchMobileNumber { success, _ ->
                    AppContext.initModules()
                    EventBus.getDefault().post(TokenInvalidEvent.create())
                    onError(IllegalStateException("TokenInvalid"))
                    AppContext.navigateHomeWithPrefetch(success)
                }
                return
            }
            onCodeFailure(returnCode)
        }
    }

    open fun onSuccess(requestResult: T?) {
        LogUtils.logInfo(TAG, "HttpCallback#onSuccess")
    }

    override fun onFailure(call: Call<BaseResponse<T>>, t: Throwable) {
        this.call = call
        // With a live connection the throwable goes to onError; offline, onNetworkError fires
        // instead and onError is not called.
        if (NetworkUtils.isConnected())
            onError(t)
        else {
            if (showNetworkError)
                if (!NetworkUtils.isConnected() || t is SocketTimeoutException || t is ConnectException) {
                    ToastHelper.show(AppRes.StringRes.text_network_not_available)
                }
            onNetworkError()
        }
    }

    /**
     * 返回非1000的错误码时候的回调
     * @param code 错误码
     */
    open fun onCodeFailure(code: String) {
        LogUtils.logInfo(TAG, "HttpCallback#onCodeFailure,code:$code")
    }

    /**
     * 具体错误，如网络错误，服务器异常等
     * 可能是数据json解析错误
     * 可能是服务器端错误
     * 如果网络连接成功，请求超时等回调这里
     * @param t Throwable
     */
    open fun onError(t: Throwable) {
        LogUtils.logInfo(TAG, "HttpCallback#onFailure,t:$t")
    }

    /**
     * 响应结果中body为空时候的回调
     */
    open fun onBodyEmpty() {
        LogUtils.logInfo(TAG, "HttpCallback#onBodyEmpty")
    }

    /**
     * 网络错误回调，当前如果没有网络，会回调这里，不会回调onError()
     */
    open fun onNetworkError() {
        LogUtils.logInfo(TAG, "HttpCallback#onNetworkError")
    }

    companion object {
        private const val TAG = "HttpCallback"
        /**
         * Process-wide flag set through setTokenToastSuppressed and read on every token-invalid
         * response.
         */
        private var tokenToastSuppressed = false
        private var lastTokenToastTime = 0L
        @JvmStatic
        fun setTokenToastSuppressed(suppressed: Boolean) { tokenToastSuppressed = suppressed }
    }
}
