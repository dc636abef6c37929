/*
 * Fetches the blacklist page by page from MiscApi and removes single entries from it. fetchPage is
 * the page hook of ListPresenter: it turns page and limit into an offset request, then replaces
 * the adapter's items on the first page and appends them on later pages, reporting every outcome
 * through onLoadResult. removeItem shows a loading view, asks the server to drop the member and,
 * on success, takes that item out of the adapter. Each call goes through trackCall before enqueue,
 * and each callback returns at once when isViewGone is true.
 */
package com.dorvivia.main.user.blacklist

import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.api.response.DataPageInfoWrapper
import com.dorvivia.base.presenter.ListPresenter
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.MiscApi
import com.dorvivia.main.bean.BeanBlackListItem

class BlackListPresenter : ListPresenter<BeanBlackListItem, BlacklistListView>() {

    override fun fetchPage(page: Int, limit: Int) {
        val parameters = HashMap<String, Any>()
        parameters["limit"] = limit
        // The offset counts rows to skip: with limit 20 and page 3 the request asks for rows from
        // 60 onward.
        parameters["offset"] = limit * page

        val body = RequestBodies.toRequestBody(parameters)

        val call = ApiFactory
            .create(MiscApi::class.java).getBlackList(body)
        trackCall(call)
        call.enqueue(object : HttpCallback<DataPageInfoWrapper<BeanBlackListItem>>(true, true) {

            override fun onSuccess(t: DataPageInfoWrapper<BeanBlackListItem>?) {
                if (isViewGone()) {
                    return
                }

                // data stays null when the wrapper or pageInfo is missing, and it is handed to the
                // adapter as is.
                val data = t?.pageInfo?.list
                if (page == firstPage) {
                    view?.getAdapter()?.setItems(data)
                    view?.dismissLoading()
                } else {
                    view?.getAdapter()?.addItems(data)
                }

                // A missing total counts as 0 and goes to isWithinData together with the success
                // flag.
                val total = t?.pageInfo?.total ?: 0
                onLoadResult(page, true, isWithinData(true, total), false, null)
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) {
                    return
                }
                // Only onError passes true as the fourth argument; onCodeFailure passes
                // errorMessage with false, while empty bodies and network errors pass no message.
                onLoadResult(page, false, isWithinData(false, 0), true, errorMessage)
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }
                onLoadResult(page, false, isWithinData(false, 0), false, errorMessage)
            }

            override fun onBodyEmpty() {
                if (isViewGone()) {
                    return
                }
                onLoadResult(page, false, isWithinData(false, 0), false, null)
            }

            override fun onNetworkError() {
                if (isViewGone()) {
                    return
                }
                onLoadResult(page, false, isWithinData(false, 0), false, null)
            }
        })

    }

    fun removeItem(position: Int, item: BeanBlackListItem) {
        // 显示loading
        this.view?.let {
            it.showLoading(true)
        }

        val call = ApiFactory.create(MiscApi::class.java)
            .removeFromBlackList(item.memberUid)
        trackCall(call)
        call.enqueue(object : HttpCallback<Any>(true, true) {

            override fun onSuccess(t: Any?) {
                if (isViewGone()) {
                    return
                }
                this@BlackListPresenter.view?.dismissLoading()

                // The entry is removed by item, not by the position the row was bound with.
                this@BlackListPresenter.view?.getAdapter()?.removeItem(item)
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) {
                    return
                }
                this@BlackListPresenter.view?.dismissLoading()
                errorMessage?.let { ToastHelper.show(it) }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }
                this@BlackListPresenter.view?.dismissLoading()
                errorMessage?.let { ToastHelper.show(it) }
            }

            // An empty body or a network error only hides the loading; the row stays and no toast
            // is shown.
            override fun onBodyEmpty() {
                if (isViewGone()) {
                    return
                }
                this@BlackListPresenter.view?.dismissLoading()
            }

            override fun onNetworkError() {
                if (isViewGone()) {
                    return
                }
                this@BlackListPresenter.view?.dismissLoading()
            }
        })

    }
}
