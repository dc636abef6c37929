/*
 * Adds a bearer authorization header and a WEBID cookie from the current session user to each
 * outgoing request before passing it on.
 */
package com.dorvivia.base.api.interceptor

import com.dorvivia.base.UserSession
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()

        var str = UserSession.getUser().accessToken

        if (str != null && str.length > 0) {
            builder.header("authorization", StringBuilder().apply {
                append("Bearer ")
                append(str)
            }.toString())
        }

        str = UserSession.getUser().webId

        // Only null is skipped here, so an empty webId still sends a cookie header; header()
        // replaces any Cookie the request already had.
        if (str != null) {
            builder.header("Cookie", StringBuilder().apply {
                append("WEBID=")
                append(str)
            }.toString())
        }

        return chain.proceed(builder.build())
    }

}
