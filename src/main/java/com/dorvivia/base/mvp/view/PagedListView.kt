/*
 * Extends ActivityHost with the pieces a list needs; getAdapter and getStatusView may return null,
 * so callers must handle a screen that lacks either one.
 */
package com.dorvivia.base.mvp.view

import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.status.ListStatusView

/**
 * A paged list screen driven by ListPresenter.
 */
interface PagedListView<T> : ActivityHost {
    fun getAdapter(): BaseRecyclerAdapter<T>?

    fun getStatusView(): ListStatusView?

    /** Ends a pull-to-refresh with its result. */
    fun setRefreshing(success: Boolean)

    fun showLoadResult(success: Boolean, cachedOrNoMore: Boolean)
}
