/*
 * Shows the logged-in user's room list with pull-to-refresh, paging, top shortcut buttons and a
 * bottom controller. HomeListPresenter loads the data and answers through the HomeListView methods
 * here, which end refresh or load-more, dismiss the loading status and set the unread badge.
 * HomeRouter and HomeBottomController are built in initView and then get lifecycle, intent and
 * back-press calls. Main-thread EventBus handlers patch one room in place, reload the avatar or
 * refresh the whole list.
 */
package com.dorvivia.main.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.UserSession
import com.dorvivia.base.Analytics
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.status.ListStatusView
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.main.app.DeviceInfoReporter
import com.dorvivia.main.bean.BeanHomeItemWrapper
import com.dorvivia.main.event.EventAvatarUpdate
import com.dorvivia.main.event.EventCreateRoom
import com.dorvivia.main.event.EventRoomNoticeUpdate
import com.dorvivia.main.event.EventRoomTitleUpdate
import com.dorvivia.main.home.bottom.HomeBottomController
import com.dorvivia.main.widget.empty.EmptyView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.shierke.shangzuo.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/main/home")
class HomeActivity : MvpActivity<HomeListPresenter>(),
                     HomeListView, OnLoadMoreListener, OnRefreshListener {

    /**
     * Set in initView only after the login check passes; every later use is null-safe, so
     * callbacks after an early finish skip it.
     */
    private var intentHandler: HomeRouter? = null
    private var adapter: HomeAdapter? = null
    private var loadingView: ListStatusView? = null
    private var bottomBar: HomeBottomController? = null

    override fun createPresenter(): HomeListPresenter = HomeListPresenter()

    /**
     * Steps run in order: the layout comes first so findViewById works, the login check comes
     * before any setup, and the list is built before the first refresh. The initial refresh is
     * skipped when the intent carries a home action, leaving that intent to handleIntent.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_home)

        // Without a logged-in user the activity finishes at once, leaving intentHandler, bottomBar
        // and adapter null.
        if (!UserSession.isLoggedIn()) {
            finish()
            return
        }

        intentHandler = HomeRouter(this)
        intentHandler?.onCreate(savedInstanceState)

        bottomBar = HomeBottomController(this)
        bottomBar?.setup(savedInstanceState)

        bindClickListeners()
        initList()

        // Comparing with false means a null result, as from a missing handler, also skips the
        // refresh.
        if (intentHandler?.hasHomeAction(intent) == false) {
            presenter.refresh()
        }

        registerEventBus()

        intentHandler?.handleIntent(intent)
    }

    /**
     * Each return from the stopped state reloads the list, with the same home-action check as
     * initView.
     */
    override fun onRestart() {
        super.onRestart()
        if (intentHandler?.hasHomeAction(intent) == false) {
            presenter.refresh()
        }
    }

    /**
     * Runs on every resume: reports device info and asks the presenter for the unread count, which
     * comes back through showUnreadCount.
     */
    override fun onResume() {
        super.onResume()
        DeviceInfoReporter.report()
        presenter.refreshUnreadCount()
    }

    private fun initList() {
        // The status view sits in fl_home and is shown at once; getStatusView exposes it, and
        // setRefreshing and showLoadResult call dismissLoading when a load ends.
        loadingView = EmptyView(layoutInflater, findViewById<FrameLayout>(R.id.fl_home))
        loadingView?.show()
        findViewById<RecyclerView>(R.id.rv_home)?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = HomeAdapter(this)
        findViewById<RecyclerView>(R.id.rv_home)?.adapter = adapter
        // A tap enters the room only when the wrapper holds a roomItem; rows without one ignore
        // it.
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<BeanHomeItemWrapper> {
            override fun onItemClick(position: Int, bean: BeanHomeItemWrapper) {
                bean.roomItem?.let {
                    presenter.enterRoom(it)
                }
            }
        })
        // This activity is registered once per listener type; onRefresh and onLoadMore below
        // receive those callbacks.
        findViewById<SmartRefreshLayout>(R.id.srl_home)?.setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.srl_home)?.setOnLoadMoreListener(this)
    }

    /**
     * Each shortcut drops a tap when ClickUtils.isFastClick returns true, and otherwise opens its
     * ARouter path from this activity.
     */
    private fun bindClickListeners() {
        val user = UserSession.getUser()
        // The avatar uses the session user's photo; a null userInfo passes a null URL on to
        // ImageLoader.
        ImageLoader.load(this, findViewById<ImageView>(R.id.iv_home_avatar), user.userInfo?.photo, 24)

        findViewById<ImageView>(R.id.iv_home_avatar)?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            ARouter.getInstance()
                .build("/main/user/profile/my")
                .navigation(this@HomeActivity)
        }

        findViewById<ImageView>(R.id.iv_home_search)?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            ARouter.getInstance()
                .build("/main/search")
                .navigation(this@HomeActivity)
        }

        findViewById<FrameLayout>(R.id.ll_home_notification)?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            ARouter.getInstance()
                .build("/main/notification/list")
                .navigation(this@HomeActivity)
        }

        findViewById<ImageView>(R.id.iv_home_invite)?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            ARouter.getInstance()
                .build("/main/invite/phone")
                .navigation(this@HomeActivity)
        }

        findViewById<LinearLayout>(R.id.ll_create_room)?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            ARouter.getInstance()
                .build("/main/room/create")
                .navigation(this@HomeActivity)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intentHandler?.onNewIntent(intent)
    }

    /**
     * Ignored while isActive is false. Finds the first item whose room has the event's roomId,
     * sets its title in place and redraws only that row. With roomId 42 at index 3, row 3 changes
     * and the loop stops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventRoomTitleUpdate) {
        if (!isActive) return
        adapter?.getData()?.let { data ->
            for (i in data.indices) {
                val item = data[i]
                val room = item.roomItem
                if (room != null && room.roomId == event.roomId) {
                    room.title = event.title
                    adapter?.notifyItemChanged(i)
                    break
                }
            }
        }
    }

    /**
     * Same lookup as the title handler, copying the notice instead; only the first matching row is
     * updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventRoomNoticeUpdate) {
        if (!isActive) return
        adapter?.getData()?.let { data ->
            for (i in data.indices) {
                val item = data[i]
                val room = item.roomItem
                if (room != null && room.roomId == event.roomId) {
                    room.notice = event.notice
                    adapter?.notifyItemChanged(i)
                    break
                }
            }
        }
    }

    /**
     * Reloads the top avatar from the event's URL with the same size argument as
     * bindClickListeners.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventAvatarUpdate) {
        if (!isActive) return
        ImageLoader.load(this, findViewById<ImageView>(R.id.iv_home_avatar), event.url, 24)
    }

    /**
     * A new room reloads the whole list rather than inserting one row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventCreateRoom) {
        if (!isActive) return
        presenter.refresh()
    }

    /**
     * Each time the screen becomes visible, the bottom controller refreshes and a ShowRoomList
     * analytics event is logged.
     */
    override fun onStart() {
        super.onStart()
        bottomBar?.refresh()
        Analytics.trackEvent("ShowRoomList")
    }

    override fun onStop() {
        bottomBar?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // EventBus is unregistered first so no handler fires during teardown; the router and
        // bottom controller are released after it.
        unregisterEventBus()
        intentHandler?.onDestroy()
        bottomBar?.release()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back does nothing while the bottom controller is compact. Otherwise HomeRouter may
        // consume it, and the default back runs only when it returns false or no router exists.
        if (bottomBar != null && bottomBar?.isCompact() == true) return
        val handler = intentHandler
        if (handler == null || !handler.handleBackPress()) {
            super.onBackPressed()
        }
    }

    override fun setRefreshing(success: Boolean) {
        // Ends the pull-down animation with the presenter's success flag, then hides the loading
        // status.
        findViewById<SmartRefreshLayout>(R.id.srl_home)?.finishRefresh(success)
        dismissLoading()
    }

    override fun showLoadResult(success: Boolean, noMore: Boolean) {
        // Ends load-more after a 300 ms delay; noMore true tells SmartRefreshLayout there is no
        // more data to load.
        findViewById<SmartRefreshLayout>(R.id.srl_home)?.finishLoadMore(300, success, noMore)
        dismissLoading()
    }

    override fun getAdapter(): BaseRecyclerAdapter<BeanHomeItemWrapper>? = adapter

    override fun showUnreadCount(count: Int) {
        // Any positive count shows the badge; zero or a negative count hides it with GONE.
        if (count > 0) {
            findViewById<ImageView>(R.id.iv_home_notification_new)?.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_home_notification_new)?.visibility = View.GONE
        }
    }

    override fun getStatusView(): ListStatusView? = loadingView

    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadNextPage()
    }

    fun getHomePresenter(): HomeListPresenter = presenter

    override fun getHomeAdapter(): HomeAdapter? = adapter
}
