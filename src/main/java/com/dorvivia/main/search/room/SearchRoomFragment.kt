/*
 * Hosts the room search results screen and passes user actions to a SearchRoomPresenter. A keyword
 * arrives as an EventSearchKeyword on the main thread and is stored in keywordText, then the
 * presenter is told to refresh; the presenter reads the keyword back through getKeyword.
 * Pull-to-refresh and load-more gestures on the SmartRefreshLayout go to loadPage and
 * loadNextPage. The presenter reports back through setRefreshing and showLoadResult, which stop
 * the matching animation. Event bus registration in onViewCreated is paired with unregistration in
 * onDestroyView.
 */
package com.dorvivia.main.search.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.fragment.BasePresenterFragment
import com.dorvivia.base.status.ListStatusView
import com.dorvivia.main.bean.BeanSearchRoom
import com.dorvivia.main.event.EventSearchKeyword
import com.dorvivia.main.widget.empty.EmptyView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.shierke.shangzuo.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements both refresh listeners so the SmartRefreshLayout can call back into onRefresh, which
 * calls loadPage, and onLoadMore, which calls loadNextPage.
 */
class SearchRoomFragment : BasePresenterFragment<SearchRoomPresenter>(), SearchRoomListView, OnLoadMoreListener, OnRefreshListener {

    private var statusView: ListStatusView? = null
    private var adapter: SearchRoomAdapter? = null

    /**
     * Starts empty and is replaced only by onEventMainThread; the presenter reads it for every
     * page request.
     */
    private var keywordText: String = ""

    override fun getKeyword(): String = keywordText

    override fun createPresenter(): SearchRoomPresenter {
        return newPresenter()
    }

    override fun createView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        return layoutInflater.inflate(R.layout.main_fragment_search_room_list, viewGroup, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // If the fragment is not attached to an activity, none of the list, listeners or event bus
        // registration is set up.
        val activity = activity ?: return
        val layoutInflater = layoutInflater
        // The empty view is built inside its own container and hidden at start.
        statusView = EmptyView(layoutInflater, requireView().findViewById<View>(R.id.fl_search_room_list_empty_root) as ViewGroup)
        statusView?.hide()
        requireView().findViewById<RecyclerView>(R.id.rv_search_room_list)?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        adapter = SearchRoomAdapter(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_search_room_list)?.adapter = adapter
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<BeanSearchRoom> {
            override fun onItemClick(position: Int, bean: BeanSearchRoom) {
                presenter.enterRoom(bean)
            }
        })
        // This fragment implements both listener types and registers itself as each.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_room_list)?.setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_room_list)?.setOnLoadMoreListener(this)
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventSearchKeyword) {
        keywordText = event.keyword
        // An empty keyword keeps the current rows and status view, but the presenter is still
        // refreshed below.
        if (keywordText.isNotEmpty()) {
            adapter?.setItems(null)
            statusView?.hide()
        }
        presenter.refresh()
    }

    override fun onDestroyView() {
        unregisterEventBus()
        super.onDestroyView()
    }

    override fun getAdapter(): BaseRecyclerAdapter<BeanSearchRoom>? {
        return adapter
    }

    override fun getStatusView(): ListStatusView? {
        return statusView
    }

    protected fun newPresenter(): SearchRoomPresenter {
        return SearchRoomPresenter()
    }

    /**
     * Ends the pull-to-refresh animation with the given outcome and also removes any loading
     * indicator.
     */
    override fun setRefreshing(success: Boolean) {
        view?.findViewById<SmartRefreshLayout>(R.id.srl_search_room_list)?.finishRefresh(success)
        hideLoading()
    }

    override fun showLoadResult(success: Boolean, noMore: Boolean) {
        // SmartRefreshLayout finishes load-more after a 300 ms delay; noMore set to true puts the
        // footer into its no-more-data state.
        view?.findViewById<SmartRefreshLayout>(R.id.srl_search_room_list)?.finishLoadMore(300, success, noMore)
        hideLoading()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.loadPage()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadNextPage()
    }
}
