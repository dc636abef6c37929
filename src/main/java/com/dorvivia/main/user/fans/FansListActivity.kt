package com.dorvivia.main.user.fans

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.UserSession
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.presenter.BasePresenter2
import com.dorvivia.base.status.ListStatusView
import com.dorvivia.main.bean.BeanFansFollow
import com.dorvivia.main.event.EventUserFollow
import com.dorvivia.main.widget.empty.EmptyView
import com.scwang.smart.refresh.layout.a.f
import com.scwang.smart.refresh.layout.c.e
import com.scwang.smart.refresh.layout.c.g
import com.shierke.shangzuo.R
import kotlinx.android.synthetic.main.main_activity_fans_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FansListActivity : MvpActivity(), FansListView, e, g {
    private var adapter: FansAdapter? = null
    private var uid: String? = null
    private var stateView: ListStatusView? = null

    override fun createPresenter(): BasePresenter2 = FansPresenter()

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_fans_list)
        // Handed to the presenter through getKeyword; when absent or empty, no page is ever
        // requested.
        uid = intent?.getStringExtra("key_uid")
        top_layout_fans_list?.setLeftImageClickListener { onBackPressed() }

        stateView = EmptyView(layoutInflater, fl_fans_list)
        stateView?.showLoading()

        rv_fans_list?.layoutManager = LinearLayoutManager(this)
        adapter = FansAdapter(this)
        rv_fans_list?.adapter = adapter
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<BeanFansFollow> {
            override fun onItemClick(position: Int, t: BeanFansFollow) {
                ARouter.getInstance()
                        .build("/main/user/profile/info")
                        .withString("key_uid", t.memberUid)
                        .navigation(this@FansListActivity)
            }

        })
        adapter?.setListener(object : FansAdapter.OnFollowClickListener {
            override fun onFollowToggle(position: Int, item: BeanFansFollow) {
                (getPresenter() as FansPresenter).toggleFollow(position, item)
            }

        })
        // The casts pick which overload of a receives this, so each listener interface is
        // registered on its own; without them the call is ambiguous.
        srl_fans_list?.a(this as g)
        srl_fans_list?.a(this as e)

        (getPresenter() as FansPresenter).refresh()

        registerEventBus()
    }

    /**
     * Acts only on events about the signed-in user, and then updates that user's own row, matched
     * by memberUid; other rows stay untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventUserFollow) {
        val uid = UserSession.getUser().uid
        if (uid == null || uid != event.uid) {
            return
        }

        val data = adapter?.getData()
        // Nothing loaded yet means nothing to update.
        if (data == null || data.isEmpty()) {
            return
        }

        for (i in data.indices) {
            val follow = data[i]
            if (follow.memberUid == event.uid) {
                follow.followFlag = event.isFollow()
                adapter?.notifyItemChanged(i)
                // Stops at the first match, so a duplicate uid later in the list keeps its old
                // flag.
                break
            }
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no event touches the adapter after teardown
        // starts.
        unregisterEventBus()
        super.onDestroy()
    }

    override fun getKeyword(): String? = uid

    override fun finishRefresh(hasMore: Boolean) {
        srl_fans_list?.f(true)
        dismissLoading()
    }

    override fun finishLoadMore(noMore: Boolean, moreData: Boolean) {
        srl_fans_list?.a(300, noMore, moreData)
        dismissLoading()
    }

    override fun getAdapter(): BaseRecyclerAdapter<BeanFansFollow>? {
        return adapter
    }

    override fun getStateView(): ListStatusView? {
        return stateView
    }

    /**
     * a reloads through loadPage and b appends through loadNextPage; swapping them would reload
     * when more rows are asked for.
     */
    override fun a(refreshLayout: f) {
        (getPresenter() as FansPresenter).loadPage()
    }

    override fun b(refreshLayout: f) {
        (getPresenter() as FansPresenter).loadNextPage()
    }

    companion object
}
