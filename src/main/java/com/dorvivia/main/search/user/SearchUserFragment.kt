/*
 * Hosts the user search result list. A keyword arriving over the event bus is stored and the
 * presenter is refreshed. The presenter reads the keyword back through getKeyword, fills the
 * adapter and status view that this fragment exposes, and reports completion through setRefreshing
 * or showLoadResult, which close the refresh layout's spinners. The adapter, status view and event
 * subscription exist only after onViewCreated has run with an attached activity.
 */
package com.dorvivia.main.search.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.UserSession
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.status.ListStatusView
import com.dorvivia.base.fragment.BasePresenterFragment
import com.dorvivia.main.bean.BeanSearchUser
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
 * Implements both refresh listeners so that the refresh layout set up in onViewCreated calls back
 * into onRefresh and onLoadMore.
 */
class SearchUserFragment
    : BasePresenterFragment<SearchUserPresenter>(),
        SearchUserListView,
        OnLoadMoreListener,
        OnRefreshListener {

    // Starts empty. getKeyword hands it to the presenter, which sends it with each page request.
    private var keywordText = ""
    private var listAdapter: SearchUserAdapter? = null
    private var emptyLayout: ListStatusView? = null

    override fun getKeyword(): String = keywordText

    override fun getAdapter(): BaseRecyclerAdapter<BeanSearchUser>? = listAdapter

    override fun getStatusView(): ListStatusView? = emptyLayout

    override fun createPresenter(): SearchUserPresenter {
        return SearchUserPresenter()
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.main_fragment_search_user_list, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an activity the method stops here. The adapter and status view stay null, so
        // getAdapter and getStatusView return null, and no event subscription is made.
        if (activity == null)
            return

        val layoutInflater = this.layoutInflater
        val emptyLayout = this.requireView().findViewById<FrameLayout>(R.id.fl_search_user_list_empty_root)
        this.emptyLayout = EmptyView(layoutInflater, emptyLayout)
        // Starts hidden, so the empty state does not appear before any search has run.
        this.emptyLayout!!.hide()

        this.requireView().findViewById<RecyclerView>(R.id.rv_search_user_list)
            ?.layoutManager = LinearLayoutManager(activity)

        this.listAdapter = SearchUserAdapter(activity!!)
        this.requireView().findViewById<RecyclerView>(R.id.rv_search_user_list)
            ?.adapter = listAdapter
        // Clicks are routed through UserItemClickListener, which holds no fragment state.
        this.listAdapter!!.setItemClickListener(UserItemClickListener())

        // The fragment is both listeners and registers itself as each.
        this.requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_user_list)
            ?.setOnRefreshListener(this)
        this.requireView().findViewById<SmartRefreshLayout>(R.id.srl_search_user_list)
            ?.setOnLoadMoreListener(this)

        // Subscribing last means events arrive only once the adapter, status view and refresh
        // listeners are in place. onDestroyView unsubscribes before the view is torn down.
        this.registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventSearchKeyword) {
        this.keywordText = event.keyword
        // A non-empty keyword first clears the old results and the empty view, so a new search
        // never shows the previous list. An empty keyword keeps them, but the refresh still runs
        // in either case.
        if (this.keywordText.isEmpty().not()) {
            this.listAdapter?.setItems(null)
            this.emptyLayout?.hide()
        }
        this.presenter.refresh()
    }

    override fun onDestroyView() {
        this.unregisterEventBus()
        super.onDestroyView()
    }

    override fun setRefreshing(success: Boolean) {
        this.view?.findViewById<SmartRefreshLayout>(R.id.srl_search_user_list)?.finishRefresh(success)
        this.hideLoading()
    }

    override fun showLoadResult(success: Boolean, noMore: Boolean) {
        // SmartRefreshLayout closes the load-more footer after a 300 ms delay. When noMore is
        // true, it also marks the footer as having no more data.
        this.view?.findViewById<SmartRefreshLayout>(R.id.srl_search_user_list)?.finishLoadMore(300, success, noMore)
        this.hideLoading()
    }

    // Calls loadPage on the presenter; onLoadMore calls loadNextPage.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        this.presenter.loadPage()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        this.presenter.loadNextPage()
    }

    class UserItemClickListener : BaseRecyclerAdapter.OnItemClickListener<BeanSearchUser> {
        override fun onItemClick(position: Int, data: BeanSearchUser) {
            // A row without a member uid cannot be routed, so the click is ignored.
            if (data.memberUid == null)
                return

            // Own profile opens the personal page, others open the info page
            if (data.memberUid == UserSession.getUser().uid)
                ARouter.getInstance().build("/main/user/profile/my").navigation()
            else
                ARouter.getInstance().build("/main/user/profile/info")
                        .withString("key_uid", data.memberUid)
                        .navigation()
        }
    }
}
