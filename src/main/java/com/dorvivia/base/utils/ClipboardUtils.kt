/*
 * Copies through the system clipboard service with no label; null text is copied as an empty
 * string instead of being skipped, and the result is true whenever the service exists.
 */
package com.dorvivia.base.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.dorvivia.base.AppContext

object ClipboardUtils {
    /** Puts [text] on the clipboard; false when there is no clipboard service. */
    @JvmStatic
    fun copy(text: String?): Boolean {
        val manager = AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            ?: return false
        manager.setPrimaryClip(ClipData.newPlainText(null, text ?: ""))
        return true
    }
}
