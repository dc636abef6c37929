/*
 * Shows the user's blacklist as a vertical list inside a pull-to-refresh layout and leaves loading
 * to BlackListPresenter, which reads the adapter and status view back through getAdapter and
 * getStatusView. Pull and load-more gestures go to the presenter, which calls setRefreshing or
 * showLoadResult to end the layout's animation. Tapping a row opens the profile route with the
 * row's memberUid, and tapping its menu asks the presenter to remove that entry. initView must
 * call setContentView before any of the view getters is used.
 */
package com.dorvivia.main.user.blacklist

import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.status.ListStatusView
import com.dorvivia.main.bean.BeanBlackListItem
import com.dorvivia.main.widget.TopLayout
import com.dorvivia.main.widget.empty.EmptyView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.shierke.shangzuo.R

@Route(path = "/main/user/blacklist")
class BlackListActivity : MvpActivity<BlackListPresenter>(), BlacklistListView,
    OnLoadMoreListener, OnRefreshListener {

    private var adapter: BlackListAdapter? = null
    private var statusView: ListStatusView? = null
    /**
     * These getters run findViewById on every access, so they return null until setContentView has
     * run in initView.
     */
    private val fl_blacklist get() = findViewById<FrameLayout>(R.id.fl_blacklist)
    private val rv_blacklist get() = findViewById<RecyclerView>(R.id.rv_blacklist)
    private val srl_blacklist get() = findViewById<SmartRefreshLayout>(R.id.srl_blacklist)

    override fun createPresenter(): BlackListPresenter {
        return BlackListPresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_blacklist)


        findViewById<TopLayout>(R.id.top_layout_blacklist)?.setLeftImageClickListener { onBackPressed() }

        // The status view is placed over fl_blacklist and shows loading before the first request
        // starts.
        statusView = EmptyView(layoutInflater ,fl_blacklist )
        statusView?.showLoading()

        rv_blacklist?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        adapter = BlackListAdapter(this)
        rv_blacklist?.adapter = adapter
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<BeanBlackListItem> {
            override fun onItemClick(position: Int, item: BeanBlackListItem) {
                ARouter.getInstance()
                    .build("/main/user/profile/info")
                    .withString("key_uid", item.memberUid)
                    .navigation(this@BlackListActivity)
            }
        })

        adapter?.setMenuClickListener(object : BlackListAdapter.MenuClickListener {
            override fun onItemClick(position: Int, item: BeanBlackListItem) {
                presenter.removeItem(position, item)
            }
        })

        srl_blacklist?.setOnRefreshListener(this)
        srl_blacklist?.setOnLoadMoreListener(this)
        // The first load starts here through refresh, while a later pull gesture goes through
        // loadPage in onRefresh.
        presenter.refresh()

    }

    override fun setRefreshing(success: Boolean) {
        srl_blacklist?.finishRefresh(success)
        dismissLoading()
    }

    override fun showLoadResult(success: Boolean, end: Boolean) {
        // SmartRefreshLayout ends the load-more animation after a 300 ms delay; end set to true
        // marks that no more data is left, so further load-more gestures stop firing.
        srl_blacklist?.finishLoadMore(300, success, end)
        dismissLoading()
    }

    override fun getAdapter(): BaseRecyclerAdapter<BeanBlackListItem>? = adapter

    override fun getStatusView() = statusView

    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.loadPage()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadNextPage()
    }
}
