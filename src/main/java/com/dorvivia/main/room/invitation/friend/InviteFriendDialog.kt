/*
 * Shows a bottom sheet with a four-column, pull-to-refresh grid of people who can be invited into
 * a room. newInstance stores the room id in the arguments, and createView reads it back.
 * onViewCreated then wires up the adapter, the grid and the refresh layout before asking the
 * presenter for its first refresh. Through the list-view contract, the dialog hands out the room
 * id, the adapter and the status view, and it receives load results through setRefreshing and
 * showLoadResult. Invite taps go to presenter.inviteFriend, and row taps open a profile page.
 */
package com.dorvivia.main.room.invitation.friend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.UserSession
import com.dorvivia.base.status.ListStatusView
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.fragment.BasePresenterBottomSheetFragment
import com.dorvivia.base.utils.SizeUtils
import com.dorvivia.main.bean.BeanInviteFriendInfo
import com.dorvivia.main.widget.empty.EmptyView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.shierke.shangzuo.R

/**
 * Description：显示粉丝列表的Diallog
 */
class InviteFriendDialog : BasePresenterBottomSheetFragment<InviteFriendPresenter>(),
    InviteFriendListView, OnRefreshListener, OnLoadMoreListener {

    private var roomId = 0
    private var adapter: InviteFriendAdapter? = null
    private var loadingView: ListStatusView? = null

    /**
     * It is nested without inner, so it keeps no reference to the dialog. It opens the user's own
     * profile when the tapped memberUid equals the signed-in uid, and otherwise opens the other
     * user's profile with that uid passed under key_uid.
     */
    private class FriendItemClickHandler : BaseRecyclerAdapter.OnItemClickListener<BeanInviteFriendInfo> {

        override fun onItemClick(position: Int, item: BeanInviteFriendInfo) {
            val uid = item.memberUid
            val localUid = UserSession.getUser().uid
            if (localUid == uid) {
                //点击的是自己，显示自己的信息
                ARouter.getInstance().build("/main/user/profile/my").navigation()
            } else {
                //点击的其他人，显示其他人的信息
                ARouter.getInstance().build("/main/user/profile/info").withString("key_uid", uid).navigation()
            }
        }
    }

    override fun getRoomId(): Int {
        return roomId
    }

    override fun createPresenter(): InviteFriendPresenter {
        return InviteFriendPresenter();
    }

    override fun getPeekHeight(): Int {
        return peekHeight
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Bundle.getInt yields 0 when the key is missing, so the fallback to the current roomId
        // applies only when there are no arguments at all.
        roomId = arguments?.getInt("key_room_id") ?: roomId
        return inflater.inflate(R.layout.main_fragment_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val closeView = requireView().findViewById<ImageView>(R.id.iv_friends_close)
        closeView?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        //显示列表
        val context = activity
        // If there is no host activity, nothing is set up and no load starts.
        context?.let { ctx ->
            loadingView = EmptyView(layoutInflater, requireView().findViewById<FrameLayout>(R.id.fl_friends))
            // The status view is shown before the first load, and both result callbacks below call
            // dismissLoading.
            loadingView?.show()
            val layoutManager = GridLayoutManager(ctx, 4)

            adapter = InviteFriendAdapter(ctx)
            adapter?.setInviteClickListener(object : InviteFriendAdapter.InviteClickListener {

                override fun onInviteClick(position: Int, item: BeanInviteFriendInfo) {
                    presenter.inviteFriend(position, item)
                }
            })
            adapter?.setItemClickListener(FriendItemClickHandler())
            requireView().findViewById<RecyclerView>(R.id.rv_friends)?.layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.rv_friends)?.adapter = adapter
            requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.srl_friends)?.setEnableRefresh(true)
            requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.srl_friends)?.setEnableLoadMore(true)
            requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.srl_friends)?.setOnLoadMoreListener(this)
            requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.srl_friends)?.setOnRefreshListener(this)
            // The first load goes through refresh, whereas a pull-to-refresh calls loadPage.
            presenter.refresh()
        }
    }

    override fun setRefreshing(success: Boolean) {
        view?.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.srl_friends)?.finishRefresh(success)
        dismissLoading()
    }

    override fun showLoadResult(success: Boolean, noMore: Boolean) {
        // The load-more indicator finishes after a 300 ms delay, and noMore lets the layout mark
        // that no further pages exist.
        view?.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.srl_friends)
            ?.finishLoadMore(300, success, noMore)
        dismissLoading()
    }

    override fun getAdapter(): BaseRecyclerAdapter<BeanInviteFriendInfo>? {
        return this.adapter
    }

    override fun getStatusView(): ListStatusView? {
        return loadingView;
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.loadPage();
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadNextPage();
    }

    companion object {

        /**
         * This is a fraction of the screen height, read once. For example, a 2300px screen gives
         * 1399.99988, which is truncated to 1399px.
         */
        private val peekHeight = (SizeUtils.getScreenHeight() * 0.6086956f).toInt()

        /**
         * Use this factory so the room id reaches createView through the arguments bundle under
         * key_room_id.
         */
        fun newInstance(roomId: Int): InviteFriendDialog {
            val arguments = Bundle()
            arguments.putInt("key_room_id", roomId)
            val fragment = InviteFriendDialog()
            fragment.arguments = arguments
            return fragment
        }
    }
}
