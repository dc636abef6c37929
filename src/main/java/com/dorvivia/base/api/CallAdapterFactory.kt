/*
 * get returns null for every return type, which tells Retrofit that this factory declines, so
 * Retrofit moves on to the next registered factory and finally to its built-in one.
 */
package com.dorvivia.base.api

import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Every API returns a plain Call, so this adapts nothing and leaves Retrofit's own adapter in
 * charge.
 */
object CallAdapterFactory {
    fun create(): CallAdapter.Factory = object : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? = null
    }
}
