/*
 * Registered with Glide through @GlideModule, it replaces the default disk cache with one in the
 * app's internal cache directory, capped at 400 * 1024 * 1024 bytes.
 */
package com.dorvivia.base.utils

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class BaseGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 400 MB disk cache
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, 400 * 1024 * 1024))
    }
}
