package com.dorvivia.base.utils

import android.content.Context
import java.io.File

object CacheUtils {
    /** The app's cache folder, external when there is one. */
    @JvmStatic
    fun getCacheDir(context: Context): File = context.externalCacheDir ?: context.cacheDir
}
