/*
 * Logs each HTTP request and response when logging is enabled, and always copies the response body
 * into a new in-memory body so downstream code can still read it. The request's URL, connection,
 * redacted headers and body are logged before proceeding. After the call, the elapsed time, status
 * code and body text are logged.
 */
package com.dorvivia.base.api.interceptor

import com.dorvivia.base.utils.LogUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer

class LoggingInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        if (debug) {
            val url = request.url()
            val connection = chain.connection()
            // authorization and cookie values are kept out of the log
            val headers = request.headers().toString()
                .replace(Regex("(?im)^(authorization|cookie):.*$"), "$1: <redacted>")
            val body = request.body()

            val requestTxt = if (body != null) {
              val buffer = Buffer()

              // writeTo serializes the body into a Buffer so it can be read as UTF-8 text for the
              // log.
              body.writeTo(buffer)
              buffer.readUtf8()
            } else { "" }

            LogUtils.logDebug("Http", ("\n" +
                    "                 Request Url:" + url +
                    "\n                 Connection:" + connection +
                    "\n                 Headers:" + headers +
                    "\n                 Body:" + requestTxt + "\n                 ").trimIndent()
            )
        }

        val startNs = System.nanoTime()
        val response = chain.proceed(chain.request())

        // 获取延迟时间
        val delay = (System.nanoTime() - startNs) / 1e6

        // 为何不直接response.body().string()，因为直接调用该方法取完string之后，
        // 后续其实不能再次取string了
        val body = response.body()
        var contentType: MediaType? = null
        var responseTxt: String? = null

        if (body != null) {
            contentType = body.contentType()
            // string() reads the whole body into memory and closes it, even when logging is off;
            // the content type is kept so the rebuilt body matches.
            responseTxt = body.string()
        }

        if (debug) {
            LogUtils.logLongDebug("Http", "Response - " +
                    "Request Url:" + response.request().url() +
                    " " +
                    "\nTime Used:" + delay +
                    " " +
                    "\nResponse Code:" + response.code() +
                    " " +
                    "\nResponse Content:" + responseTxt
            )
        }

        // 重新构建响应，返回给下游
        val newResponse = response.newBuilder().body(ResponseBody.create(contentType, responseTxt ?: "")).build()

        // 原生的response.body()只能调用一次string
        response.close()

        return newResponse
    }

    companion object {

        /**
         * Read once when the class is loaded, so changing the loggable setting later does not
         * affect this interceptor.
         */
        private val debug = LogUtils.getLoggable()
    }
}
