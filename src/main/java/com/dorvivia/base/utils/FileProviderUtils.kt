package com.dorvivia.base.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.dorvivia.base.AppContext
import java.io.File

object FileProviderUtils {
    /**
     * Evaluated once, when the object is first used, and it must match a provider authority
     * declared in the manifest.
     */
    private val authority = DeviceUtils.getPackageName(AppContext.getContext()) + ".file.AndroidFileProvider"

    /**
     * 根据文件构造Uri
     */
    fun getUriForFile(context: Context?, file: File?): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) getFileProviderUri(
            context,
            file
        ) else Uri.fromFile(file)
    }

    fun getFileProviderUri(context: Context?, file: File?): Uri {
        return FileProvider.getUriForFile(context!!, authority, file!!)
    }

    /**
     * 对于安卓7.0以上版本，赋予intent对uri的读写权限
     * @param intent
     * @param read 赋于读权限
     * @param write 赋于写权限
     */
    fun addPermissionFlags(intent: Intent, read: Boolean, write: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (read) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            if (write) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
        }
    }
}
