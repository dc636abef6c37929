/*
 * Shows the follow list for the uid passed in the key_uid extra, wiring a RecyclerView with
 * FollowAdapter and a SmartRefreshLayout to FollowListPresenter. Pull-to-refresh and load-more go
 * to the presenter, which reads the uid, adapter and status view back through the FollowListView
 * overrides below and reports completion through setRefreshing and showLoadResult. Row taps open a
 * profile and status-button taps ask the presenter to toggle following. EventUserFollow events
 * received while registered on the EventBus update matching rows in place.
 */
package com.dorvivia.main.user.follow

import android.os.Bundle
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

@Route(path = "/main/user/follow")
class FollowListActivity: MvpActivity<FollowListPresenter>(),
    FollowListView, OnLoadMoreListener, OnRefreshListener {

    private var uid: String? = null
    private var adapter: FollowAdapter? = null
    private var statusLayout: ListStatusView? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Must come first, because every findViewById below depends on this layout.
        setContentView(R.layout.main_activity_follow_list)

        // May be null; the presenter reads it through getProfileUid() and sends no request when it
        // is null or empty.
        uid = intent?.getStringExtra("key_uid")
        val topLayout: TopLayout? = findViewById(R.id.top_layout_follow_list)
        topLayout?.setLeftImageClickListener { onBackPressed() }

        // EmptyView wraps the list container and is put into its loading state before the first
        // request is made.
        statusLayout = EmptyView(layoutInflater, findViewById(R.id.fl_follow_list))
        statusLayout?.showLoading()

        findViewById<RecyclerView?>(R.id.rv_follow_list)?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = FollowAdapter(this)
        findViewById<RecyclerView?>(R.id.rv_follow_list)?.adapter = adapter
        // Opens the tapped user's profile, passing their memberUid under the same key_uid extra
        // this screen reads.
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<BeanFansFollow> {
            override fun onItemClick(position: Int, item: BeanFansFollow) {
                ARouter.getInstance().build("/main/user/profile/info")
                    .withString("key_uid", item.memberUid)
                    .navigation(this@FollowListActivity)
            }
        })
        adapter?.setListener(object : FollowAdapter.OnFollowClickListener {
            override fun onFollowClick(position: Int, item: BeanFansFollow) {
                presenter.toggleFollow(position, item)
            }
        })

        findViewById<SmartRefreshLayout?>(R.id.srl_follow_list)?.setOnRefreshListener(this)
        findViewById<SmartRefreshLayout?>(R.id.srl_follow_list)?.setOnLoadMoreListener(this)
        // The first load starts only after the adapter and both refresh listeners are in place.
        presenter.refresh()

        // Registered last; onDestroy unregisters before super.onDestroy, so no event reaches a
        // destroyed screen.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventUserFollow) {
        // An event about the signed-in user's own uid is skipped: that row shows no follow button.
        val uid = UserSession.getUser().uid
        if (uid == null || uid == event.uid) {
            return
        }
        val items = adapter?.getData()
        if (items == null || items.isEmpty()) {
            return
        }
        // Linear scan for the first row with the event's uid. For example, with rows for uids a, b
        // and c, an event for b sets row 1's followFlag and redraws only that row; if nothing
        // matches, the list is left unchanged.
        var position = 0
        for (item in items) {
            if (item.memberUid == event.uid) {
                item.followFlag = event.follow
                adapter?.notifyItemChanged(position)
                break
            }
            position++
        }
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    override fun createPresenter(): FollowListPresenter {
        return FollowListPresenter()
    }

    override fun getProfileUid(): String? {
        return uid
    }

    override fun setRefreshing(success: Boolean) {
        findViewById<SmartRefreshLayout?>(R.id.srl_follow_list)?.finishRefresh(success)
        dismissLoading()
    }

    override fun showLoadResult(success: Boolean, noMore: Boolean) {
        // Ends the load-more animation after a 300 ms delay; noMore tells the layout there is no
        // further page to load.
        findViewById<SmartRefreshLayout?>(R.id.srl_follow_list)?.finishLoadMore(300, success, noMore)
        dismissLoading()
    }

    override fun getAdapter(): BaseRecyclerAdapter<BeanFansFollow>? {
        return adapter
    }

    override fun getStatusView(): ListStatusView? {
        return statusLayout
    }

    /**
     * Pull-to-refresh calls loadPage and load-more calls loadNextPage, while initView starts with
     * refresh.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.loadPage()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadNextPage()
    }

    companion object {
    }

}
