/*
 * Only builds the path under the app's cache directory; the folder is not created here and may not
 * exist yet.
 */
package com.dorvivia.base.utils

import android.content.Context
import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File

object CacheUtils {
    /** The image loader's disk cache folder (BaseGlideModule), whose direct children are the app's cached files. */
    @JvmStatic
    fun getCacheDir(context: Context): File = File(context.cacheDir, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR)
}
