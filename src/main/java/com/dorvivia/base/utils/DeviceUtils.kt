/*
 * Both version getters share packageInfo, which asks the package manager about this app and turns
 * any failure into null, so callers get null instead of an exception. getBuildNumber goes through
 * PackageInfoCompat and gives the long version code as decimal text.
 */
package com.dorvivia.base.utils

import android.content.Context
import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat

object DeviceUtils {
    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName

    /** The versionCode. */
    @JvmStatic
    fun getBuildNumber(context: Context): String? = packageInfo(context)?.let { PackageInfoCompat.getLongVersionCode(it).toString() }

    /** The versionName. */
    @JvmStatic
    fun getVersionName(context: Context): String? = packageInfo(context)?.versionName

    private fun packageInfo(context: Context): PackageInfo? =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull()
}
