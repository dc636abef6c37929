/*
 * Reports connected only when the service exists and has an active network marked connected; any
 * null along the way yields false.
 */
package com.dorvivia.base.utils

import android.content.Context
import android.net.ConnectivityManager
import com.dorvivia.base.AppContext

object NetworkUtils {
    @JvmStatic
    fun isConnected(): Boolean {
        val manager = AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
