/*
 * Loads room search results page by page for a SearchRoomListView and hands room entry to an
 * EnterRoomFlow. fetchPage, called through ListPresenter, sends the view's keyword to
 * MiscApi.searchRooms, fills the view's adapter and reports the outcome through onLoadResult. The
 * EnterRoomFlow is bound in onCreate and released in detach before the base detach runs.
 */
package com.dorvivia.main.search.room

import android.os.Bundle

import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.ListPresenter
import com.dorvivia.main.MiscApi
import com.dorvivia.main.bean.BeanSearchRoom
import com.dorvivia.main.bean.DataSearch
import com.dorvivia.main.room.enterflow.EnterRoomFlow
import com.dorvivia.main.search.SearchHistory

class SearchRoomPresenter : ListPresenter<BeanSearchRoom, SearchRoomListView>() {

    private val enterFlow = EnterRoomFlow()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val view = view
        val router = router
        // Binding is skipped if either the view or the router is not yet available.
        if (view != null && router != null) enterFlow.bind(view, router)
    }

    override fun detach() {
        enterFlow.release()
        super.detach()
    }

    fun enterRoom(room: BeanSearchRoom) {
        // With no router the tap is ignored.
        router?.let { enterFlow.enterRoom(it, room.roomId) }
    }

    override fun fetchPage(page: Int, size: Int) {
        val keyword = view?.keyword
        val call = ApiFactory.create(MiscApi::class.java).searchRooms(page, size, keyword)
        trackCall(call)
        call.enqueue(object : HttpCallback<DataSearch<BeanSearchRoom>>(true, true) {
            override fun onSuccess(dataSearch: DataSearch<BeanSearchRoom>?) {
                // Every callback first returns if the view is gone, so no result touches a
                // destroyed screen.
                if (isViewGone()) return
                view?.hideLoading()
                val content = dataSearch?.content
                // The first page replaces the list, later pages are appended
                if (page == firstPage) {
                    view?.getAdapter()?.setItems(content)
                    view?.hideLoading()
                    // Only a non-empty keyword from a first-page success is saved to search
                    // history; later pages do not save it again.
                    if (keyword != null && keyword.isNotEmpty()) {
                        SearchHistory.saveKeyword(keyword)
                    }
                } else {
                    view?.getAdapter()?.addItems(content)
                }
                // A missing count is passed as 0.
                onLoadResult(page, true, isWithinData(true, dataSearch?.totalElements
                        ?: 0), false, null)
            }

            override fun onBodyEmpty() {
                if (isViewGone()) return
                view?.hideLoading()
                onLoadResult(page, false, isWithinData(false, 0), false, null)
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) return
                view?.hideLoading()
                // Only onError passes true in the fourth argument; onCodeFailure passes the error
                // message with false.
                onLoadResult(page, false, isWithinData(false, 0), true, errorMessage)
            }

            override fun onNetworkError() {
                if (isViewGone()) return
                view?.hideLoading()
                onLoadResult(page, false, isWithinData(false, 0), false, null)
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) return
                view?.hideLoading()
                onLoadResult(page, false, isWithinData(false, 0), false, errorMessage)
            }
        })
    }
}
