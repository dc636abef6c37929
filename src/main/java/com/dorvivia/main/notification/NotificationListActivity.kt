/*
 * Lists notifications with pull-to-refresh and load-more, reached through the route
 * "/main/notification/list". It creates an EmptyView status layout and an adapter and hands both
 * to NotificationListPresenter through getStatusView and getAdapter. It forwards the refresh
 * layout's gestures to the presenter. Results return through setRefreshing and showLoadResult,
 * which finish the matching gesture and dismiss loading. The first request is made only at the end
 * of initView, after the adapter and listeners exist. Tapping a row opens the profile route with
 * that item's memberUid under "key_uid".
 */
package com.dorvivia.main.notification

import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.status.ListStatusView
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.main.bean.BeanNotification
import com.dorvivia.main.widget.TopLayout
import com.dorvivia.main.widget.empty.EmptyView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.shierke.shangzuo.R

@Route(path = "/main/notification/list")
class NotificationListActivity : MvpActivity<NotificationListPresenter>(), NotificationListView, OnLoadMoreListener, OnRefreshListener {
  /**
   * Assigned in initView, so it is null before then, and getStatusView returns null too.
   */
  private var mStatusLayout: ListStatusView? = null
  private var mAdapter: NotificationListAdapter? = null
  override fun createPresenter(): NotificationListPresenter {
    return NotificationListPresenter()
  }

  /**
   * Returns null until initView has created the adapter, and the presenter reaches it with safe
   * calls.
   */
  override fun getAdapter(): BaseRecyclerAdapter<BeanNotification>? = mAdapter

  override fun getStatusView(): ListStatusView? = mStatusLayout

  override fun initView(savedInstanceState: Bundle?) {
    setContentView(R.layout.main_activity_notification_list)
    val topLayout = findViewById<TopLayout>(R.id.top_layout_notification_list)
    topLayout?.setLeftImageClickListener { onBackPressed() }
    mStatusLayout = EmptyView(layoutInflater, findViewById<FrameLayout>(R.id.fl_notification_list))
    // The loading state stays up until the presenter reports the first result.
    mStatusLayout?.showLoading()
    val rvNotificationList = findViewById<RecyclerView>(R.id.rv_notification_list)
    rvNotificationList?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    mAdapter = NotificationListAdapter(this)
    // This looks up the same RecyclerView id as above, so the adapter and the layout manager land
    // on the same view.
    findViewById<RecyclerView>(R.id.rv_notification_list)?.adapter = mAdapter
    mAdapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<BeanNotification> {
      override fun onItemClick(position: Int, item: BeanNotification) {
        // memberUid is passed as it is, even if it is null.
        ARouter.getInstance()
            .build("/main/user/profile/info")
            .withString("key_uid", item.memberUid)
            .navigation(this@NotificationListActivity)
      }
    })
    val srlNotificationList = findViewById<SmartRefreshLayout>(R.id.srl_notification_list)
    // this activity implements both listener types
    srlNotificationList?.setOnRefreshListener(this)
    findViewById<SmartRefreshLayout>(R.id.srl_notification_list)?.setOnLoadMoreListener(this)
    // This runs last so the first page's setItems finds an adapter already attached.
    presenter.refresh()
  }

  override fun setRefreshing(success: Boolean) {
    findViewById<SmartRefreshLayout>(R.id.srl_notification_list)?.finishRefresh(success)
    dismissLoading()
  }

  override fun showLoadResult(success: Boolean, noMoreData: Boolean) {
    // SmartRefreshLayout finishes the load-more footer after a 300 ms delay, and noMoreData marks
    // that no further pages remain.
    findViewById<SmartRefreshLayout>(R.id.srl_notification_list)?.finishLoadMore(300, success, noMoreData)
    dismissLoading()
  }

  /**
   * This override hands off to loadPage, and onLoadMore hands off to loadNextPage.
   */
  override fun onRefresh(refreshLayout: RefreshLayout) {
    presenter.loadPage()
  }

  override fun onLoadMore(refreshLayout: RefreshLayout) {
    presenter.loadNextPage()
  }
}
