/*
 * Fetches one notification page per call from MiscApi with limit and offset. The ListPresenter
 * base chooses the page and receives each outcome through onLoadResult and isWithinData. On
 * success, items go into the view's adapter, replacing them on the first page and appending after
 * that. Every failure reports success as false. errorMessage is passed only for code failures and
 * exceptions. The fourth argument is true only in onError.
 */
package com.dorvivia.main.notification

import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.api.response.DataPageInfoWrapper
import com.dorvivia.base.presenter.ListPresenter
import com.dorvivia.main.MiscApi
import com.dorvivia.main.bean.BeanNotification

class NotificationListPresenter : ListPresenter<BeanNotification, NotificationListView>() {
  protected override fun fetchPage(page: Int, pageSize: Int) {
    val params: MutableMap<String, Int> = HashMap()
    params["limit"] = pageSize
    // If firstPage is 0, page 0 starts at offset 0, and with a page size of 20, page 2 starts at
    // offset 40.
    params["offset"] = pageSize * page
    val body = RequestBodies.toRequestBody(params)
    val call = ApiFactory.create(MiscApi::class.java).getNoticeList(body)
    trackCall(call)
    call.enqueue(object : HttpCallback<DataPageInfoWrapper<BeanNotification>?>(true, true) {
      override fun onSuccess(data: DataPageInfoWrapper<BeanNotification>?) {
        if (isViewGone()) return
        // The list may be null, and it is passed to setItems or addItems as it is.
        val list = data?.pageInfo?.list
        // the first page replaces the items, later pages append
        if (page == firstPage) {
          view?.getAdapter()?.setItems(list)
          // Loading is dismissed here only for the first page, while later pages rely on
          // showLoadResult.
          view?.dismissLoading()
        } else {
          view?.getAdapter()?.addItems(list)
        }
        // A missing total counts as 0.
        val total = data?.pageInfo?.total ?: 0
        onLoadResult(page, true, isWithinData(true, total), false, null)
      }

      override fun onBodyEmpty() {
        if (isViewGone()) return
        onLoadResult(page, false, isWithinData(false, 0), false, null)
      }

      override fun onCodeFailure(code: String) {
        if (isViewGone()) return
        onLoadResult(page, false, isWithinData(false, 0), false, errorMessage)
      }

      override fun onNetworkError() {
        if (isViewGone()) return
        onLoadResult(page, false, isWithinData(false, 0), false, null)
      }

      override fun onError(t: Throwable) {
        if (isViewGone()) return
        onLoadResult(page, false, isWithinData(false, 0), true, errorMessage)
      }
    })
  }
}
