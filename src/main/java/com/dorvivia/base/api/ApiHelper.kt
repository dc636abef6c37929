/*
 * Share links: type 2 yields the base URL plus h5/share.html?type=2, so the base must end with a
 * slash.
 */
package com.dorvivia.base.api

import com.dorvivia.base.UserSession

object ApiHelper {
    /**
     * The link a shared room text points at; [type] tells the share target.
     */
    @JvmStatic
    fun getShareLink(type: Int): String = UserSession.getBaseUrl() + "h5/share.html?type=" + type
}
