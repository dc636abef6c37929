/*
 * Closes quietly: null does nothing and an IOException is logged, not thrown, while other
 * exceptions still propagate.
 */
package com.dorvivia.base.utils

import java.io.Closeable
import java.io.IOException

object IoUtils {
    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            LogUtils.logThrowable("IoUtils", "close", e)
        }
    }
}
