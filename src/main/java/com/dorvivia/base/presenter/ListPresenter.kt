/*
 * Drives paged list loading. refresh and loadNextPage start a fetch through the subclass's
 * fetchPage, and the subclass reports back through onLoadResult. That method updates the next page
 * number and the view's refresh, load-result and status states. A loading flag allows one fetch at
 * a time and is cleared only by onLoadResult.
 */
package com.dorvivia.base.presenter

import com.dorvivia.base.AppContext
import com.dorvivia.base.AppRes
import com.dorvivia.base.mvp.view.PagedListView
import com.dorvivia.base.utils.NetworkUtils

abstract class ListPresenter<T, UI : PagedListView<T>> : BasePresenter<UI>() {

    /**
     * Never reassigned, so the first page is always 0.
     */
    private var page = 0    // 完全重新载入
    private val pageSize = 10
    private var nextPage = page // 知道滑到底加载更多

    private var cached = false

    private var loading = false
    private var loadType = 0    // refresh or loadNextPage

    val firstPage: Int
        get() = this.page

    /**
     * Reload the first page
     */
    fun refresh() {
        loadPage()
    }

    protected open fun pageSizeToLoad(): Int {
        return this.pageSize
    }

    /**
     *
     * Load the page
     */
    fun loadPage() {
        // A load in flight blocks a second fetch; the second pull's refresh is ended after 400 ms
        // instead.
        if (loading) {
            // No second fetch starts; the view is set refreshing again 400 ms later through the
            // main-thread handler.
            handler?.postDelayed({
                view?.setRefreshing(true)
            }, 400)
        } else {
            loading = true
            loadType = 1
            fetchPage(this.page, pageSizeToLoad())
        }
    }

    /**
     * Load the next page
     */
    fun loadNextPage() {
        if (view != null && !loading) {
            loading = true
            loadType = 2
            fetchPage(this.nextPage, pageSizeToLoad())
        }
    }

    protected abstract fun fetchPage(page: Int, pageSize: Int)

    /**
     *  Handles the result of fetchPage().
     *
     * @param page      page
     * @param success   success
     * @param cached    data read from local cache
     * @param error     error occurrs.
     */
    fun onLoadResult(page: Int, success: Boolean, cached: Boolean, error: Boolean, data: String?) {
        this.cached = cached
        // Cleared before the view check, so a result arriving after detach still unblocks later
        // loads.
        loading = false

        if (isViewGone()) {
            return
        }

        // A failed load leaves nextPage unchanged so the next loadNextPage retries it; e.g.
        // success on page 1 makes nextPage 2, while failure keeps it 1.
        if (success) {
            nextPage = page + 1
        } else {
            nextPage = page
        }

        // A first-page result updates both refresh and load-result state; other pages update
        // refresh state after loadPage or load-result state after loadNextPage.
        if (this.page == page) {
            view?.setRefreshing(success)
            view?.showLoadResult(success, cached)
        } else if (loadType == 1) {
            view?.setRefreshing(success)
        } else if (loadType == 2) {
            view?.showLoadResult(success, cached)
        }

        val adapter = view?.getAdapter()

        if (adapter != null && adapter.itemCount > 0) {
            val statusView = view?.getStatusView()

            statusView?.hideLoading()
        } else {
            // With an empty list, an error shows the failure text; otherwise the view shows an
            // empty message when connected, or the no-network state.
            val statusView = view?.getStatusView()

            if (statusView != null) {
                statusView.hideLoading()

                if (showsStatus()) {
                    if (error) {
                        statusView.showError(AppContext.getString(AppRes.StringRes.text_request_failure))
                    } else {
                        if (NetworkUtils.isConnected()){
                            statusView.showEmpty(AppContext.getString(AppRes.StringRes.text_data_empty))
                        }else{
                            statusView.showNoNetwork()
                        }
                    }
                }

            }
        }


    }

    protected fun isWithinData(endOfPage: Boolean, position: Int?): Boolean {
        if (!endOfPage) {
            return false
        }

        val pos = if (position != null) position else 0
        val adapter = view?.getAdapter()

        // A null position counts as 0 and a missing adapter as 0 items; e.g. with 10 items,
        // positions 0 to 10 return true and 11 returns false.
        return pos <= (adapter?.itemCount ?: 0)
    }

    protected fun showsStatus(): Boolean {
        return true
    }
}
