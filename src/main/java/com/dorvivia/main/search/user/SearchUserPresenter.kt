/*
 * Loads pages of user search results for the fragment's current keyword and writes them into the
 * view's adapter. The ListPresenter base calls fetchPage with a page number and size. The response
 * callback replaces the list for the first page, appends for later pages, and passes the outcome
 * to onLoadResult. Every callback branch first returns if the view is gone, then hides loading
 * before reporting.
 */
package com.dorvivia.main.search.user

import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.ListPresenter
import com.dorvivia.main.MiscApi
import com.dorvivia.main.bean.BeanSearchUser
import com.dorvivia.main.bean.DataSearch
import com.dorvivia.main.search.SearchHistory

class SearchUserPresenter : ListPresenter<BeanSearchUser, SearchUserListView>() {

    override fun fetchPage(page: Int, size: Int) {
        val api = ApiFactory.create(MiscApi::class.java)
        // Read once per request, so the keyword saved to history is the one actually searched,
        // even if the fragment's keyword changes before the reply. It is null when no view is
        // attached.
        val keyword = view?.keyword
        val call = api.searchUsers(page, size, keyword)
        trackCall(call)
        call.enqueue(object : HttpCallback<DataSearch<BeanSearchUser>>(true, true) {
            override fun onSuccess(data: DataSearch<BeanSearchUser>?) {
                if (isViewGone())
                    return

                view?.hideLoading()

                // A null body or null content is passed on as null to setItems or addItems.
                val contents = data?.content

                // The first page replaces the list, later pages are appended
                if (page == firstPage) {
                    view?.getAdapter()?.setItems(contents)
                    view?.hideLoading()

                    // Only a non-empty keyword whose first page loaded successfully goes into the
                    // search history.
                    if (keyword != null && keyword.isEmpty().not()) {
                        SearchHistory.saveKeyword(keyword)
                    }
                } else {
                    view?.getAdapter()?.addItems(contents)
                }

                // A missing totalElements counts as zero.
                onLoadResult(page, true, isWithinData(true, data?.totalElements
                    ?: 0), false, null)
            }

            override fun onError(error: Throwable) {
                if (isViewGone())
                    return

                view?.hideLoading()

                // Unlike the other failure branches, a thrown error passes true as the fourth
                // argument. onError and onCodeFailure report errorMessage, while the empty-body
                // and network branches pass null.
                onLoadResult(page, false, isWithinData(false, 0), true, errorMessage)
            }

            override fun onCodeFailure(errorCode: String) {
                if (isViewGone())
                    return

                view?.hideLoading()

                onLoadResult(page, false, isWithinData(false, 0), false, errorMessage)
            }

            override fun onBodyEmpty() {
                if (isViewGone())
                    return

                view?.hideLoading()

                onLoadResult(page, false, isWithinData(false, 0), false, null)
            }

            override fun onNetworkError() {
                if (isViewGone())
                    return

                view?.hideLoading()

                onLoadResult(page, false, isWithinData(false, 0), false, null)
            }
        })
    }
}
