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

    /**
     * Every call builds a new client and Retrofit instance; nothing is shared between the
     * instances returned.
     */
    fun createRetrofit(baseUrl: String): Retrofit {
        val builder = OkHttpClient().A().a(AuthInterceptor())

        builder.a(LoggingInterceptor())

        // Three 15-second settings are applied to the client.
        val okHttpClient = builder
            .a(15, TimeUnit.SECONDS)
            .b(15, TimeUnit.SECONDS)
            .c(15, TimeUnit.SECONDS)
            .c(true)
            .a()

        return Retrofit.Builder()
            .a(CallAdapterFactory.create())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .a()
    }
}
