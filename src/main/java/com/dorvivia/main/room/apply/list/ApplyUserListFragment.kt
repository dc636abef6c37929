/*
 * Shows a bottom sheet listing the users who applied for a room, with pull-to-refresh and
 * load-more, and lets the host invite or reject each one. The fragment reads the room id from its
 * arguments, builds the list and status view, and passes taps and refresh or load-more gestures to
 * ApplyUserListPresenter. The presenter reads back through the RoomApplyListView methods here to
 * fill the adapter and close the refresh or load-more indicators. The first page is requested at
 * the end of onViewCreated, after every view and listener the presenter may touch has been set up.
 */
package com.dorvivia.main.room.apply.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.base.status.ListStatusView
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.fragment.BasePresenterBottomSheetFragment
import com.dorvivia.base.utils.SizeUtils
import com.dorvivia.main.bean.BeanInviteUserInfo
import com.dorvivia.main.widget.empty.EmptyView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.shierke.shangzuo.R

class ApplyUserListFragment :
    BasePresenterBottomSheetFragment<ApplyUserListPresenter>(),
    RoomApplyListView,
    OnLoadMoreListener,
    OnRefreshListener {

    companion object {
        /**
         * The value is computed once, when the companion is first used, so it keeps the screen
         * height from that moment. With a 1000 px screen it gives 608.6956, which is truncated to
         * 608.
         */
        private val peekHeight = (SizeUtils.getScreenHeight() * 0.6086956f).toInt()
    }

    private var stateView: ListStatusView? = null
    private var adapter: InviteUserAdapter? = null
    private var roomId: Int? = null

    override fun getPeekHeight(): Int {
        return peekHeight
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.main_fragment_apply_user_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is null when the fragment has no arguments, and Bundle.getInt yields 0 when the key
        // is absent. The presenter sends 0 for a null id as well.
        roomId = arguments?.getInt("key_room_id")
        requireView().findViewById<ImageView>(R.id.iv_apply_user_list_close)?.setOnClickListener {
            // This allows the sheet to close even after the host's state has been saved, where a
            // plain dismiss would throw.
            dismissAllowingStateLoss()
        }
        // Without an activity nothing below runs, so the list stays unwired and no page is
        // requested; only the close button works.
        val activity = activity ?: return
        // The status view is built on the list container, and the presenter reaches it through
        // getStatusView.
        stateView = EmptyView(
            layoutInflater, requireView().findViewById(R.id.fl_apply_user_list)
        )
        stateView?.reset()
        val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        adapter = InviteUserAdapter(activity)
        adapter?.setActionListener(object : InviteUserAdapter.InviteActionListener {
            // Both actions forward the row position captured at bind time, so the presenter can
            // redraw that row once the server answers.
            override fun onReject(position: Int, user: BeanInviteUserInfo) {
                presenter?.rejectUser(position, user)
            }

            override fun onInvite(position: Int, user: BeanInviteUserInfo) {
                presenter?.inviteUser(position, user)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_apply_user_list)?.layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_apply_user_list)?.adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_apply_user_list)?.setEnableRefresh(
            true
        )
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_apply_user_list)?.setEnableLoadMore(
            true
        )
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_apply_user_list)
            ?.setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_apply_user_list)
            ?.setOnLoadMoreListener(this)
        // The initial load runs only here, after the adapter and both refresh listeners are in
        // place.
        presenter?.refresh()
    }

    override fun createPresenter(): ApplyUserListPresenter {
        return ApplyUserListPresenter()
    }

    /**
     * The presenter reads this id for every page request, so it must be set before the first
     * refresh.
     */
    override fun getRoomId(): Int? {
        return roomId
    }

    override fun setRefreshing(success: Boolean) {
        // A successful refresh also clears the no-more-data state, so load-more works again.
        view?.findViewById<SmartRefreshLayout>(R.id.srl_apply_user_list)?.finishRefresh(success)
        hideLoading()
    }

    override fun showLoadResult(success: Boolean, noMore: Boolean) {
        // The load-more footer closes after a 300 ms delay, carrying the success and no-more flags.
        view?.findViewById<SmartRefreshLayout>(R.id.srl_apply_user_list)
            ?.finishLoadMore(300, success, noMore)
        hideLoading()
    }

    override fun getAdapter(): BaseRecyclerAdapter<BeanInviteUserInfo>? {
        return adapter
    }

    override fun getStatusView(): ListStatusView? {
        return stateView
    }

    /**
     * Pull-to-refresh asks the presenter to load again, and the indicator stays open until
     * setRefreshing runs.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter?.loadPage()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter?.loadNextPage()
    }
}
