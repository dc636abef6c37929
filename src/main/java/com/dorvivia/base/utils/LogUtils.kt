/*
 * Wraps android.util.Log so that nothing is written unless the app was debuggable when this object
 * initialized and the message is non-null.
 */
package com.dorvivia.base.utils

import android.util.Log
import com.dorvivia.base.AppContext

object LogUtils {
    /**
     * Read once, so a later change in debuggability has no effect.
     */
    private val sLoggable = AppContext.isDebuggable()
    private fun isLoggable(logInfo: String?): Boolean {
        return sLoggable && logInfo != null
    }

    fun getLoggable() = sLoggable

    fun logInfo(tag: String?, logInfo: String?) {
        if (isLoggable(logInfo)) {
            Log.i(tag, logInfo)
        }
    }

    fun logDebug(tag: String?, logInfo: String?) {
        if (isLoggable(logInfo)) {
            Log.d(tag, logInfo)
        }
    }

    fun logError(tag: String?, logInfo: String?) {
        if (isLoggable(logInfo)) {
            Log.e(tag, logInfo)
        }
    }

    fun logLongDebug(tag: String?, logInfo: String?) {
        if (isLoggable(logInfo)) {
            // An empty tag or an empty message writes nothing.
            if (tag.isNullOrEmpty() || logInfo.isNullOrEmpty()) {
                return
            }
            // Splits long messages into 3072-character pieces in order: 7000 characters log as
            // 3072, 3072, then the remaining 856.
            val chunk = 3072L
            if (logInfo.length <= chunk) {
                Log.d(tag, logInfo)
                return
            }
            var newLog: String = logInfo
            while (newLog.length > chunk) {
                val subLog = newLog.substring(0, chunk.toInt())
                newLog = newLog.substring(chunk.toInt())
                Log.d(tag, subLog)
            }
            Log.d(tag, newLog)
        }
    }

    fun logThrowable(tag: String?, logPrefix: String, throwable: Throwable) {
        val logBuilder = StringBuilder()
        logBuilder.append(logPrefix)
        logBuilder.append(":")
        logBuilder.append(throwable)
        // The built string is never null, so only the debuggable flag decides.
        if (isLoggable(logBuilder.toString())) {
            Log.e(tag, logPrefix + ":" + throwable)
        }
    }
}
