package com.dorvivia.main.notification

import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.status.ListStatusView
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.main.bean.BeanNotification
import com.dorvivia.main.widget.TopLayout
import com.dorvivia.main.widget.empty.EmptyView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.c.e
import com.scwang.smart.refresh.layout.c.g
import com.shierke.shangzuo.R

class NotificationListActivity : MvpActivity<NotificationListPresenter>(), NotificationListView, e, g {
  private var mStatusLayout: ListStatusView? = null
  private var mAdapter: NotificationListAdapter? = null
  override fun createPresenter(): NotificationListPresenter {
    return NotificationListPresenter()
  }

  override val adapter: BaseRecyclerAdapter<BeanNotification>?
    get() = mAdapter

  override val statusLayout: ListStatusView?
    get() = mStatusLayout

  override fun initView(savedInstanceState: Bundle?) {
    setContentView(R.layout.main_activity_notification_list)
    val topLayout = findViewById<TopLayout>(R.id.top_layout_notification_list)
    topLayout?.setLeftImageClickListener { onBackPressed() }
    mStatusLayout = EmptyView(layoutInflater, findViewById<FrameLayout>(R.id.fl_notification_list))
    // Loading shows before the first request, and finishRefresh and finishLoadMore both clear it.
    mStatusLayout?.showLoading()
    val rvNotificationList = findViewById<RecyclerView>(R.id.rv_notification_list)
    rvNotificationList?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    mAdapter = NotificationListAdapter(this)
    findViewById<RecyclerView>(R.id.rv_notification_list)?.adapter = mAdapter
    mAdapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<BeanNotification> {
      override fun onItemClick(position: Int, item: BeanNotification) {
        // A tap opens the profile route with the row's memberUid under "key_uid", and the activity
        // is the navigation context.
        ARouter.getInstance()
            .build("/main/user/profile/info")
            .withString("key_uid", item.memberUid)
            .navigation(this@NotificationListActivity)
      }
    })
    val srlNotificationList = findViewById<SmartRefreshLayout>(R.id.srl_notification_list)
    // the casts pick the listener overload, this activity implements both listener types
    srlNotificationList?.a(this as g)
    findViewById<SmartRefreshLayout>(R.id.srl_notification_list)?.a(this as e)
    // The first request goes out only after the adapter and both listeners are set, so the first
    // result has somewhere to land.
    presenter.refresh()
  }

  override fun finishRefresh(success: Boolean, noMoreData: Boolean) {
    findViewById<SmartRefreshLayout>(R.id.srl_notification_list)?.a(300, success, noMoreData)
    dismissLoading()
  }

  override fun finishLoadMore(noMoreData: Boolean) {
    findViewById<SmartRefreshLayout>(R.id.srl_notification_list)?.f(true)
    dismissLoading()
  }

  /**
   * This override hands off to loadPage, and b hands off to loadNextPage.
   */
  override fun a(refreshLayout: RefreshLayout) {
    presenter.loadPage()
  }

  override fun b(refreshLayout: RefreshLayout) {
    presenter.loadNextPage()
  }
}
