/*
 * Builds a Retrofit instance for a given base URL on a new OkHttp client for each call. The client
 * adds auth headers and then logs, uses 15-second connect, read and write timeouts, and retries on
 * connection failure; Retrofit adds Gson conversion and the app's call adapter factory.
 */
package com.dorvivia.base.api.client

import com.dorvivia.base.api.CallAdapterFactory
import com.dorvivia.base.api.interceptor.AuthInterceptor
import com.dorvivia.base.api.interceptor.LoggingInterceptor
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object RetrofitProvider {

    fun createRetrofit(baseUrl: String): Retrofit {
        val builder = OkHttpClient().newBuilder().addInterceptor(AuthInterceptor())

        // Added after the auth interceptor, so the logger sees the request with the auth headers
        // already set.
        builder.addInterceptor(LoggingInterceptor())

        val okHttpClient = builder
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(CallAdapterFactory.create())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
    }
}
