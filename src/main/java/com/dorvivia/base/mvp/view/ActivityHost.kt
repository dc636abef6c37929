/*
 * Only showLoading, dismissLoading, close and isActive must be implemented; hideLoading forwards
 * to dismissLoading, and isDestroyed reports false unless overridden.
 */
package com.dorvivia.base.mvp.view

/**
 * What a presenter may ask of the screen it is attached to: an activity, a fragment or a dialog.
 */
interface ActivityHost {
    fun showLoading(cancelable: Boolean, text: String? = null)

    fun dismissLoading()

    fun hideLoading() = dismissLoading()

    fun close()

    val isActive: Boolean

    fun isDestroyed(): Boolean = false
}
