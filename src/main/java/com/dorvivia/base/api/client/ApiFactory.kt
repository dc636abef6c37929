package com.dorvivia.base.api.client

import com.dorvivia.base.UserSession

object ApiFactory {

    /**
     *
     * Returns an instance of the given class
     *
     * @param clazz the class of apis
     * @return T
     */
    fun <T> create(clazz: Class<T>): T {
        // Read on each create(), so a changed base URL affects only instances made afterwards.
        val baseUrl = UserSession.getBaseUrl()

        return RetrofitProvider.createRetrofit(baseUrl).create(clazz)
    }
}
