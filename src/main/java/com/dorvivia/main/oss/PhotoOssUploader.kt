package com.dorvivia.main.oss

import com.dorvivia.base.UserSession
import java.io.File
import java.text.SimpleDateFormat

class PhotoOssUploader : TencentOssUploader() {
    private val dateFormat = SimpleDateFormat("yyyy-M-dd")
    override fun getKeyPrefix(): String? {
        // For uid 42, keys look like "photos/42/<name><suffix>".
        return "photos/" + UserSession.getUserInfo().uid + "/"
    }

    /**
     * The suffix keeps the dot: "/x/img.png" gives ".png". A name with no dot past index 0 gives
     * ".jpg".
     */
    override fun getFileSuffix(file: File): String? {
        file.also {
            val filePath = it.name
            if (filePath.isNotEmpty()) {
                val pointIndex = filePath.lastIndexOf(".")
                if (pointIndex > 0) {
                    return filePath.substring(pointIndex)
                }
            }
        }
        return ".jpg"
    }
}
