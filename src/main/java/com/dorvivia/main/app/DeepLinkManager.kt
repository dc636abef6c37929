/*
 * Holds at most one room id taken from an incoming deep link, for later code to read and clear.
 * Every handleDeepLink call overwrites the stored value. Only a link with the expected scheme and
 * host and a positive integer roomId query parameter sets it. Anything else, including a null Uri,
 * clears it.
 */
package com.dorvivia.main.app

import android.net.Uri
import com.dorvivia.base.utils.LogUtils

object DeepLinkManager {
    private var pendingRoomId: Int? = null

    fun handleDeepLink(data: Uri?) {
        LogUtils.logInfo("DeepLinkManager", "data:$data")
        data ?: kotlin.run {
            pendingRoomId = null
            return
        }
        val scheme = data.scheme
        val host = data.host
        if ("exampleapp" == scheme && "app.example" == host) {
            val stringRoomId = data.getQueryParameter("roomId")
            stringRoomId ?: kotlin.run {
                pendingRoomId = null
                return
            }
            // Non-numeric or out-of-range text, such as "abc" or "99999999999", clears the id.
            val roomId = try {
                stringRoomId.toInt()
            } catch (e: Exception) {
                pendingRoomId = null
                return
            }
            if (roomId <= 0) {
                pendingRoomId = null
                return
            }
            pendingRoomId = roomId
        } else {
            pendingRoomId = null
        }
    }

    fun getPendingRoomId(): Int? {
        return pendingRoomId
    }

    fun clearPendingRoomId() {
        pendingRoomId = null
    }

    fun hasPendingRoomId(): Boolean {
        return pendingRoomId != null
    }
}
