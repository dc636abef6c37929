/*
 * Implementers must supply showEmpty, showNoNetwork, showError and hide; the other members default
 * to no-ops or forward to hide and showEmpty.
 */
package com.dorvivia.base.status

/**
 * The empty / error / no-network state shown in place of a list.
 */
interface ListStatusView {
    fun showEmpty(msg: String)

    fun showNoNetwork()

    fun showError(msg: String)

    fun hide()

    fun show() {}

    fun showLoading() {}

    fun hideLoading() = hide()

    fun reset() = hide()

    fun showMessage(msg: String) = showEmpty(msg)
}
