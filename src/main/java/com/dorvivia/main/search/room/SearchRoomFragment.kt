package com.dorvivia.main.search.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.fragment.BasePresenterFragment
import com.dorvivia.base.presenter.BasePresenter2
import com.dorvivia.base.status.ListStatusView
import com.dorvivia.main.bean.BeanSearchRoom
import com.dorvivia.main.event.EventMessage
import com.dorvivia.main.widget.empty.EmptyView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.a.f
import com.scwang.smart.refresh.layout.c.e
import com.scwang.smart.refresh.layout.c.g
import com.shierke.shangzuo.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements e and g so the SmartRefreshLayout can call back into a(f), which calls loadPage, and
 * b(f), which calls loadNextPage.
 */
class SearchRoomFragment : BasePresenterFragment(), SearchRoomListView, e, g {

    private var statusView: ListStatusView? = null
    private var adapter: SearchRoomAdapter? = null

    /**
     * The presenter reads this in fetchPage, and only EventBus messages change it.
     */
    override var keyword: String = ""
        private set

    override fun createPresenter(): BasePresenter2 {
        return newPresenter()
    }

    override fun createView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        return layoutInflater.inflate(R.layout.main_fragment_search_room_list, viewGroup, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val activity = activity ?: return
        val layoutInflater = layoutInflater
        // The empty view starts hidden and is shown only once a load result calls for it.
        statusView = EmptyView(layoutInflater, requireView().findViewById<View>(R.id.fl_search_room_list_empty_root) as ViewGroup)
        statusView?.hide()
        requireView().findViewById<RecyclerView>(R.id.rv_search_room_list)?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val searchRoomAdapter = SearchRoomAdapter(activity)
        adapter = searchRoomAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_search_room_list)?.adapter = adapter
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<BeanSearchRoom> {
            override fun onItemClick(i: Int, bean: BeanSearchRoom) {
                (presenter as SearchRoomPresenter).enterRoom(bean)
            }
        })
        // This fragment implements both listener types, so each cast picks which overload of a
        // registers it.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_room_list)?.a(this as g)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_room_list)?.a(this as e)
        // This subscription is paired with the unregister in onDestroyView, so events never reach
        // a torn-down view.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventMessage: EventMessage) {
        // An empty keyword keeps the current items on screen but still triggers a refresh.
        keyword = eventMessage.text
        if (keyword.isNotEmpty()) {
            adapter?.setItems(null)
            val listStatusView = statusView
            if (listStatusView != null) {
                listStatusView.hide()
            }
        }
        (presenter as SearchRoomPresenter).refresh()
    }

    /**
     * Unregistering before super stops an event from arriving while the view is being destroyed.
     */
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

    override fun finishRefresh(z: Boolean) {
        view?.findViewById<SmartRefreshLayout>(R.id.srl_search_room_list)?.f(true)
        hideLoading()
    }

    override fun finishLoadMore(z: Boolean, z2: Boolean) {
        view?.findViewById<SmartRefreshLayout>(R.id.srl_search_room_list)?.a(300, z, z2)
        hideLoading()
    }

    override fun a(refreshLayout: f) {
        (presenter as SearchRoomPresenter).loadPage()
    }

    override fun b(refreshLayout: f) {
        (presenter as SearchRoomPresenter).loadNextPage()
    }
}
