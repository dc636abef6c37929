/*
 * Loads hot rooms page by page in fetchPage and turns each room into a list row. A usable first
 * page waits for a second banner request and then replaces the adapter's contents, while later
 * pages are appended directly. Every request is registered with trackCall and answered through
 * Outcome, which folds the five HttpCallback results into one done call. The EnterRoomFlow is
 * bound to the view and router in onCreate and released in detach, and enterRoom relies on that
 * binding.
 */
package com.dorvivia.main.home

import android.os.Bundle
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.api.response.DataPageInfoWrapper
import com.dorvivia.base.presenter.ListPresenter
import com.dorvivia.main.MiscApi
import com.dorvivia.main.RoomApi
import com.dorvivia.main.bean.BeanHomeBanner
import com.dorvivia.main.bean.BeanHomeEmpty
import com.dorvivia.main.bean.BeanHomeItemWrapper
import com.dorvivia.main.bean.BeanHomeRoom
import com.dorvivia.main.bean.BeanNotificationCount
import com.dorvivia.main.room.enterflow.EnterRoomFlow

/**
 * The home list's presenter: pages through the hot rooms, puts the banners above the first page
 * and an empty row in place of no rooms, keeps the unread-notice dot and enters a tapped room.
 */
class HomeListPresenter : ListPresenter<BeanHomeItemWrapper, HomeListView>() {

    /**
     * Created with the presenter and bound in onCreate. detach releases it before the base class
     * detaches.
     */
    private val enterFlow = EnterRoomFlow()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = view
        val router = router
        // Binding is skipped when either the view or the router is still null, and it is not
        // retried later.
        if (view != null && router != null) enterFlow.bind(view, router)
    }

    override fun detach() {
        enterFlow.release()
        super.detach()
    }

    fun enterRoom(room: BeanHomeRoom) {
        // Without a router the tap is ignored. Only the room id is handed to the flow.
        router?.let { enterFlow.enterRoom(it, room.roomId) }
    }

    fun refreshUnreadCount() {
        val call = ApiFactory.create(MiscApi::class.java).getUnReadNoticeCount()
        trackCall(call)
        call.enqueue(object : Outcome<BeanNotificationCount>(false) {
            override fun done(data: BeanNotificationCount?, success: Boolean, error: Boolean) {
                // The count shows only on success, and a missing count shows as 0. A failure
                // leaves the dot as it was.
                if (success) view?.showUnreadCount(data?.unReadCount ?: 0)
            }
        })
    }

    override fun fetchPage(page: Int, pageSize: Int) {
        // The API takes an offset, not a page number. For example, page 2 with pageSize 20 asks
        // for rows from offset 40.
        val call = ApiFactory.create(RoomApi::class.java).getHotRoomList(page * pageSize, pageSize)
        trackCall(call)
        call.enqueue(object : Outcome<DataPageInfoWrapper<BeanHomeRoom>>(true) {
            override fun done(data: DataPageInfoWrapper<BeanHomeRoom>?, success: Boolean, error: Boolean) {
                // A null body or page gives an empty list, so a failed call still goes through the
                // same row-building path.
                val rooms = ArrayList((data?.pageInfo?.list ?: ArrayList()).map { BeanHomeItemWrapper.ofRoom(it) })
                // An unknown last-page flag is treated as more pages remaining.
                val noMore = data?.pageInfo?.isLastPage ?: false
                val adapter = view?.getAdapter()
                // The first page replaces the list when it loaded, or when the list is still empty
                // so that the empty row can show. A failed refresh over existing rows goes to the
                // append branch instead, which adds nothing and keeps the old rows.
                if (page == firstPage && (success || adapter?.itemCount == 0)) {
                    withBanners(rooms, success) { items ->
                        adapter?.setItems(items)
                        // onLoadResult runs only after the banner call has answered, so the load
                        // ends once the rows are on screen.
                        onLoadResult(page, success, noMore, error, null)
                    }
                } else {
                    // A failed later page is appended too, which adds nothing because rooms is
                    // then empty.
                    adapter?.addItems(rooms)
                    onLoadResult(page, success, noMore, error, null)
                }
            }
        })
    }

    /** The first page's rows: the banners when there are any, then the rooms or the empty row. */
    private fun withBanners(rooms: ArrayList<BeanHomeItemWrapper>, roomsLoaded: Boolean, show: (ArrayList<BeanHomeItemWrapper>) -> Unit) {
        val call = ApiFactory.create(MiscApi::class.java).getBanner()
        trackCall(call)
        // A failed banner call is not fatal. data is null, so the rooms are shown without a banner
        // row.
        call.enqueue(object : Outcome<ArrayList<BeanHomeBanner>>(false) {
            override fun done(data: ArrayList<BeanHomeBanner>?, success: Boolean, error: Boolean) {
                val items = ArrayList<BeanHomeItemWrapper>()
                if (!data.isNullOrEmpty()) {
                    // The banner view is reset before a new banner row is added.
                    view?.getHomeAdapter()?.resetBanner()
                    items.add(BeanHomeItemWrapper.ofBanners(data))
                }
                items.addAll(rooms)
                if (rooms.isEmpty()) {
                    // roomsLoaded picks the empty row: a successful empty page shows the no-data
                    // row, and a failed one shows the no-network row.
                    items.add(BeanHomeItemWrapper.ofEmpty(
                        if (roomsLoaded) BeanHomeEmpty.getEmptyNoData() else BeanHomeEmpty.getEmptyNoNetwork()))
                }
                show(items)
            }
        })
    }

    /** Every outcome of a call in one place, dropped once the view is gone. */
    private abstract inner class Outcome<T>(showNetworkError: Boolean) : HttpCallback<T>(true, showNetworkError) {
        abstract fun done(data: T?, success: Boolean, error: Boolean)

        /**
         * Only onSuccess reports success. error is true only for a thrown failure, while a code
         * failure, an empty body and a network error all report a plain failure.
         */
        override fun onSuccess(requestResult: T?) = finish(requestResult, true, false)

        override fun onCodeFailure(code: String) = finish(null, false, false)

        override fun onBodyEmpty() = finish(null, false, false)

        override fun onNetworkError() = finish(null, false, false)

        override fun onError(t: Throwable) = finish(null, false, true)

        private fun finish(data: T?, success: Boolean, error: Boolean) {
            if (!isViewGone()) done(data, success, error)
        }
    }
}
