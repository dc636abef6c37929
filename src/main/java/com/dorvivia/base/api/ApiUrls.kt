/*
 * Each getter joins the base URL with a fixed page path at call time, so a changed app.baseUrl
 * property takes effect on the next call; the base must end with a slash.
 */
package com.dorvivia.base.api

import com.dorvivia.base.UserSession

/**
 * The H5 pages, served from the API host.
 */
object ApiUrls {
    @JvmStatic
    fun getPrivacyPolicyUrl(): String = UserSession.getBaseUrl() + "h5/privacy.html"

    @JvmStatic
    fun getServiceUrl(): String = UserSession.getBaseUrl() + "h5/service.html"

    @JvmStatic
    fun getFeedbackUrl(): String = UserSession.getBaseUrl() + "h5/feedback.html"

    @JvmStatic
    fun getCodeTipsUrl(): String = UserSession.getBaseUrl() + "h5/code-tips.html"
}
