package com.dorvivia.base.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.dorvivia.base.AppContext

object ClipboardUtils {
    @JvmStatic
    fun copy(text: String?) {
        val manager = AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText(null, text ?: ""))
    }
}
