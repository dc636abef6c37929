/*
 * Shows the followers of the member whose uid arrives in the launch intent, wiring a
 * SmartRefreshLayout, a RecyclerView with FansAdapter and an EmptyView status view to
 * FansPresenter. Pull-to-refresh and load-more are forwarded to the presenter, which reads the uid
 * back through getProfileUid and pushes results into the adapter and status view exposed here. Row
 * taps open that row's profile, follow-button taps go to presenter.toggleFollow, and
 * EventUserFollow events patch the followerFlag of a matching row. The EventBus registration made
 * at the end of initView is undone in onDestroy.
 */
package com.dorvivia.main.user.fans

import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.UserSession
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.status.ListStatusView
import com.dorvivia.main.bean.BeanFansFollow
import com.dorvivia.main.event.EventUserFollow
import com.dorvivia.main.widget.TopLayout
import com.dorvivia.main.widget.empty.EmptyView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.shierke.shangzuo.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/main/user/fans")
class FansListActivity : MvpActivity<FansPresenter>(), FansListView, OnLoadMoreListener, OnRefreshListener {
    private var adapter: FansAdapter? = null
    private var uid: String? = null
    private var stateView: ListStatusView? = null
    /**
     * Each access runs findViewById again; before setContentView these yield null, which the safe
     * calls below tolerate.
     */
    private val top_layout_fans_list get() = findViewById<TopLayout>(R.id.top_layout_fans_list)
    private val fl_fans_list get() = findViewById<FrameLayout>(R.id.fl_fans_list)
    private val rv_fans_list get() = findViewById<RecyclerView>(R.id.rv_fans_list)
    private val srl_fans_list get() = findViewById<SmartRefreshLayout>(R.id.srl_fans_list)

    override fun createPresenter(): FansPresenter = FansPresenter()

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_fans_list)
        // Handed to the presenter through getProfileUid; when absent or empty, no page is ever
        // requested.
        uid = intent?.getStringExtra("key_uid")
        top_layout_fans_list?.setLeftImageClickListener { onBackPressed() }

        // The status view is built over fl_fans_list and set to loading before the first request
        // is made.
        stateView = EmptyView(layoutInflater, fl_fans_list)
        stateView?.showLoading()

        rv_fans_list?.layoutManager = LinearLayoutManager(this)
        adapter = FansAdapter(this)
        rv_fans_list?.adapter = adapter
        // Row taps pass the tapped item's memberUid under key_uid, the same extra key this screen
        // reads its own uid from.
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<BeanFansFollow> {
            override fun onItemClick(position: Int, item: BeanFansFollow) {
                ARouter.getInstance()
                        .build("/main/user/profile/info")
                        .withString("key_uid", item.memberUid)
                        .navigation(this@FansListActivity)
            }

        })
        adapter?.setListener(object : FansAdapter.OnFollowClickListener {
            override fun onFollowToggle(position: Int, item: BeanFansFollow) {
                presenter.toggleFollow(position, item)
            }

        })
        srl_fans_list?.setOnRefreshListener(this)
        srl_fans_list?.setOnLoadMoreListener(this)

        // The first load starts only after the adapter and both refresh listeners are in place, so
        // results find the adapter already set.
        presenter.refresh()

        // Registered last, so follow events arrive only once the adapter exists.
        registerEventBus()
    }

    /**
     * Updates the row of the user the event is about, matched by memberUid; an event about the
     * signed-in user is skipped, as that row shows no follow button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventUserFollow) {
        // Compared with the session uid here, while FansAdapter hides the button by
        // userInfo.memberUid.
        val uid = UserSession.getUser().uid
        if (uid == null || uid == event.uid) {
            return
        }

        val data = adapter?.getData()
        if (data == null || data.isEmpty()) {
            return
        }

        // The loop stops at the first row whose memberUid matches, so among duplicate rows only
        // the earliest is updated; the flag is changed in place and only that row is redrawn.
        for (i in data.indices) {
            val follow = data[i]
            if (follow.memberUid == event.uid) {
                follow.followerFlag = event.follow
                adapter?.notifyItemChanged(i)
                break
            }
        }
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    override fun getProfileUid(): String? = uid

    override fun setRefreshing(success: Boolean) {
        srl_fans_list?.finishRefresh(success)
        dismissLoading()
    }

    override fun showLoadResult(success: Boolean, noMore: Boolean) {
        // Ends the load-more animation after a 300 ms delay and passes noMore so the layout stops
        // offering further pages.
        srl_fans_list?.finishLoadMore(300, success, noMore)
        dismissLoading()
    }

    override fun getAdapter(): BaseRecyclerAdapter<BeanFansFollow>? {
        return adapter
    }

    override fun getStatusView(): ListStatusView? {
        return stateView
    }

    /**
     * onRefresh reloads through loadPage and onLoadMore appends through loadNextPage; swapping
     * them would reload when more rows are asked for.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.loadPage()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadNextPage()
    }

    companion object
}
