package com.dorvivia.main.user.blacklist

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.status.ListStatusView
import com.dorvivia.main.bean.BeanBlackListItem
import com.dorvivia.main.widget.TopLayout
import com.dorvivia.main.widget.empty.EmptyView
import com.scwang.smart.refresh.layout.a.f
import com.scwang.smart.refresh.layout.c.e
import com.scwang.smart.refresh.layout.c.g
import com.shierke.shangzuo.R
import kotlinx.android.synthetic.main.main_activity_blacklist.*

class BlackListActivity : MvpActivity<BlackListPresenter>(), BlacklistListView,
    e, g {

    private var adapter: BlackListAdapter? = null
    private var statusView: ListStatusView? = null

    // A new presenter is created on every call.
    override fun createPresenter2(): BlackListPresenter? {
        return BlackListPresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_blacklist)


        findViewById<TopLayout>(R.id.top_layout_blacklist)?.setLeftImageClickListener { onBackPressed() }

        // The status view starts in the loading state. It stays there until the first page result
        // reaches the presenter.
        statusView = EmptyView(layoutInflater ,fl_blacklist )
        statusView?.showLoading()

        rv_blacklist?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        adapter = BlackListAdapter(this)
        rv_blacklist?.adapter = adapter
        // A row tap opens the profile screen and passes the row's memberUid under "key_uid".
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<BeanBlackListItem> {
            override fun onItemClick(position: Int, item: BeanBlackListItem) {
                ARouter.getInstance()
                    .build("/main/user/profile/info")
                    .withString("key_uid", item.memberUid)
                    .navigation(this@BlackListActivity)
            }
        })

        // A menu tap only hands the row to the presenter. The row leaves the list after the
        // request succeeds, not here.
        adapter?.setMenuClickListener(object : BlackListAdapter.ItemClickListener {
            override fun onItemClick(position: Int, item: BeanBlackListItem) {
                presenter.removeItem(position, item)
            }
        })

        // The casts pick which overload of a receives this activity, one per interface it
        // implements. Without them the calls would be ambiguous.
        srl_blacklist?.a(this as g)
        srl_blacklist?.a(this as e)
        // The first load starts only after the adapter, the status view and both listeners are in
        // place, so the result has somewhere to land.
        presenter.refresh()

    }

    override fun finishRefresh(success: Boolean) {
        srl_blacklist?.f(true)
        dismissLoading()
    }

    override fun finishLoadMore(success: Boolean, end: Boolean) {
        srl_blacklist?.a(300, success, end)
        dismissLoading()
    }

    override fun getAdapter(): BaseRecyclerAdapter<BeanBlackListItem>? = adapter

    override fun getStatusView() = statusView

    override fun a(refreshLayout: f) {
        presenter.loadPage()
    }

    override fun b(refreshLayout: f) {
        presenter.loadNextPage()
    }
}
