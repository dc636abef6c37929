/*
 * Drives the room owner's view of a room. It reads a room id and owner id from the launching
 * intent and closes at once when the id is missing or RoomManager reports a pending mic
 * application. Otherwise it wires the header buttons, the mic icon and a grid of members backed by
 * RoomDetailAdapter. Loading goes through RoomDetailManagerPresenter, which this activity serves
 * as a RoomDetailView by supplying the room id, owner id and adapter and forwarding completion
 * callbacks to the SmartRefreshLayout. A long press on another member stores it in selectedItem
 * and opens an action dialog whose listener reads selectedItem back to mute, kick, invite or
 * report.
 */
package com.dorvivia.main.room.detail.manager

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.UserSession
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.Analytics
import com.dorvivia.base.status.ListStatusView
import com.dorvivia.base.statusbar.StatusBarConfig
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.main.bean.BeanDetailItemWrapper
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_ANCHOR_USER
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_OTHER_USER
import com.dorvivia.main.room.apply.list.ApplyUserListFragment
import com.dorvivia.main.room.detail.RoomDetailAdapter
import com.dorvivia.main.room.detail.RoomDetailView
import com.dorvivia.main.room.detail.shareRoom
import com.dorvivia.main.room.detail.action.dialog.OwnerAnchorActionDialog
import com.dorvivia.main.room.detail.action.dialog.OwnerUserActionDialog
import com.dorvivia.main.room.invitation.friend.InviteFriendDialog
import com.dorvivia.main.room.manager.RoomManager
import com.dorvivia.main.room.member.UserInfoFragment
import com.dorvivia.main.room.detail.ManagerPopup
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.shierke.shangzuo.R

@Route(path = "/main/room/detail/manager")
class RoomDetailManagerActivity : MvpActivity<RoomDetailManagerPresenter>(),
        RoomDetailView, OnLoadMoreListener, OnRefreshListener {

    /**
     * Stays null until initRecyclerView runs, so getAdapter returns null before then or when
     * initView closed the screen early.
     */
    private var adapter: RoomDetailAdapter? = null
    /**
     * Written only by the long-press handler just before a dialog is shown, and read by both
     * dialog listeners; a stale value persists until the next long press.
     */
    private var selectedItem: BeanDetailItemWrapper? = null
    private var moreMenu: ManagerPopup? = null
    /**
     * Taken from the intent as is and may be null; handed out unchanged through getOwnerId.
     */
    private var roomOwnerId: String? = null
    /**
     * Zero means the extra was absent (or the intent was null), which initView treats as a reason
     * to close.
     */
    private var roomId = 0

    fun getPageTitle(): String? {
        return null
    }

    override fun showApplyState() {}

    fun getStatusBar(): StatusBarConfig? {
        return null
    }

    fun showEmpty(empty: Boolean) {}

    /**
     * Order matters: both early exits return before any listener, adapter or presenter call, so a
     * closed screen never triggers a refresh or the analytics event.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_room_detail_manager)
        roomId = intent?.getIntExtra("key_room_id", 0) ?: 0
        roomOwnerId = intent?.getStringExtra("key_room_owner_id")
        if (roomId == 0) {
            close()
            return
        }
        // This screen only stays open when RoomManager reports no pending mic application.
        if (RoomManager.isMicApplyPending()) {
            close()
            return
        }
        // Header listeners are set before showMicState, which updates the same microphone
        // ImageView these listeners use.
        initClickListeners()
        showMicState()
        initRecyclerView()
        // The first load is requested only after the adapter and refresh listeners exist, so its
        // results have somewhere to go.
        presenter.refresh()
        Analytics.trackEvent("ShowRoomDetail")
    }

    private fun initRecyclerView() {
        adapter = RoomDetailAdapter(this)
        val manager = GridLayoutManager(this, 12)
        // 12 spans per row: view type 1 takes 3 spans, view type 3 takes 2, everything else a full row
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Worked example: anchor items use 3 of 12 spans, giving four per row; other users use
            // 2, giving six per row; any other type, or a null adapter, fills the whole row.
            override fun getSpanSize(position: Int): Int {
                val type = adapter?.getItemViewType(position)
                return if (type == TYPE_ANCHOR_USER) {
                    3
                } else if (type == TYPE_OTHER_USER) {
                    2
                } else {
                    12
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_room_detail)?.layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_room_detail)?.adapter = adapter
        // A short tap on any item with a memberUid opens the member info sheet; items without a
        // user are ignored.
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<BeanDetailItemWrapper> {
            override fun onItemClick(position: Int, data: BeanDetailItemWrapper) {
                data.user?.memberUid?.let {
                    val fragment = UserInfoFragment.newInstance(it)
                    val fragmentManager = supportFragmentManager
                    fragment.show(fragmentManager, "RoomUserInfoFragment")
                }
            }
        })
        // Both action dialogs are created once here and reused for every long press; only their
        // arguments bundle is replaced before each show.
        val userActionFragment = OwnerUserActionDialog()
        userActionFragment.setListener(UserActionListener(this, userActionFragment))
        val anchorActionFragment = OwnerAnchorActionDialog()
        anchorActionFragment.setListener(object : OwnerAnchorActionDialog.Listener {
            override fun onMuteClick() {
                anchorActionFragment.dismiss()
                // The dialog is dismissed before the guards, so it closes even when there is no
                // selection or the seat is already muted, in which case no mute request is sent.
                val item = selectedItem ?: return
                if (item.user?.seatMute == true) {
                    return
                }
                presenter?.muteSeat(item) { _, _, _ -> }
            }

            override fun onKickClick() {
                anchorActionFragment.dismiss()
                val item = selectedItem ?: return
                val user = item.user ?: return
                presenter?.kickUser(user)
            }

            override fun onReportClick() {
                anchorActionFragment.dismiss()
                val item = selectedItem ?: return
                val user = item.user ?: return
                val uid = user.memberUid ?: return
                ARouter.getInstance()
                        .build("/main/report")
                        .withString("key_id", uid)
                        .withInt("key_type", 1)
                        .navigation(this@RoomDetailManagerActivity)
            }
        })
        // Long press picks the dialog by view type: anchor items get the mute/kick/report dialog,
        // all other types get the invite/report dialog.
        adapter?.listener = object : RoomDetailAdapter.ItemListener {
            override fun onItemLongClick(view: View, position: Int, type: Int, data: BeanDetailItemWrapper) {
                // Pressing your own entry does nothing, so neither dialog can target the signed-in
                // user.
                if (UserSession.getUser().uid == data.user?.memberUid) {
                    return
                }
                selectedItem = data
                if (type == TYPE_ANCHOR_USER) {
                    val args = Bundle()
                    args.putString("key_user_name", data.user?.nickname)
                    anchorActionFragment.arguments = args
                    anchorActionFragment.show(supportFragmentManager, "OwnerAnchorActionFragment")
                } else {
                    val args = Bundle()
                    args.putString("key_user_name", data.user?.nickname)
                    userActionFragment.arguments = args
                    userActionFragment.show(supportFragmentManager, "OwnerUserActionFragment")
                }
            }
        }
        // Pull-to-refresh maps to onRefresh and load-more to onLoadMore, both of which this
        // activity implements below.
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.srl_room_detail)
        smartRefreshLayout?.setEnableRefresh(true)
        smartRefreshLayout?.setOnLoadMoreListener(this)
        smartRefreshLayout?.setEnableLoadMore(true)
        smartRefreshLayout?.setOnRefreshListener(this)
    }

    private fun initClickListeners() {
        val closeBack = findViewById<TextView>(R.id.tv_room_detail_all)
        closeBack?.setOnClickListener { onBackPressed() }
        val share = findViewById<ImageView>(R.id.iv_room_detail_share)
        share?.setOnClickListener {
            // Sharing needs the room info cached in RoomManager's event handler; without it the
            // tap is silently ignored.
            val room = RoomManager.eventHandler.roomInfo
            if (room != null) {
                shareRoom(roomId, room.roomName)
            }
        }
        // The popup is built once; each edit option dismisses it and opens an editor route keyed
        // by the current roomId.
        moreMenu = ManagerPopup(this)
        moreMenu?.setListener(object : ManagerPopup.EditListener {
            override fun onEditTitleClick() {
                moreMenu?.dismiss()
                ARouter.getInstance()
                        .build("/main/room/title/modify")
                        .withInt("key_room_id", roomId)
                        .navigation(this@RoomDetailManagerActivity)
            }

            override fun onEditNoticeClick() {
                moreMenu?.dismiss()
                ARouter.getInstance()
                        .build("/main/room/notice/modify")
                        .withInt("key_room_id", roomId)
                        .navigation(this@RoomDetailManagerActivity)
            }
        })
        findViewById<ImageView>(R.id.iv_room_detail_more)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Repeated taps within ClickUtils' fast-click window are dropped here and in the
                // other header buttons, preventing stacked popups or duplicate requests.
                if (ClickUtils.isFastClick()) {
                    return
                }
                moreMenu?.showAsDropDown(findViewById<ImageView>(R.id.iv_room_detail_more), 0, 0)
            }
        })
        // Destroying the room is delegated entirely to the presenter; this handler only debounces
        // the tap.
        findViewById<Button>(R.id.btn_close_admin)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ClickUtils.isFastClick()) {
                    return
                }
                presenter.destroyRoom()
            }
        })
        // The apply list sheet receives roomId through its arguments bundle rather than a factory
        // method.
        findViewById<ImageView>(R.id.iv_apply_list_admin)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ClickUtils.isFastClick()) {
                    return
                }
                val args = Bundle()
                args.putInt("key_room_id", roomId)
                val fragment = ApplyUserListFragment()
                fragment.arguments = args
                val fragmentManager = supportFragmentManager
                fragment.show(fragmentManager, "ApplyUserList")
            }
        })
        findViewById<ImageView>(R.id.iv_invite_friends_admin)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ClickUtils.isFastClick()) {
                    return
                }
                val fragment = InviteFriendDialog.newInstance(roomId)
                val fragmentManager = supportFragmentManager
                fragment.show(fragmentManager, "InviteFriends")
            }
        })
        // Uses a named listener class that keeps an explicit activity reference instead of an
        // anonymous object.
        findViewById<ImageView>(R.id.iv_microphone_admin)?.setOnClickListener(MicrophoneClickListener(this))
    }

    /**
     * Reads the mute state from RoomManager each time rather than tracking it locally, so the icon
     * reflects whatever RoomManager last recorded.
     */
    override fun showMicState() {
        if (RoomManager.isMicMuted()) {
            findViewById<ImageView>(R.id.iv_microphone_admin)?.setImageResource(R.drawable.main_microphone_disable)
        } else {
            findViewById<ImageView>(R.id.iv_microphone_admin)?.setImageResource(R.drawable.main_microphone_enabled)
        }
    }

    override fun createPresenter(): RoomDetailManagerPresenter {
        return RoomDetailManagerPresenter()
    }

    override fun getRoomId(): Int {
        return roomId
    }

    override fun getOwnerId(): String? = roomOwnerId

    /**
     * Whatever the argument, this ends the pull-to-refresh animation with success and hides the
     * loading indicator.
     */
    override fun setLoading(loading: Boolean) {
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.srl_room_detail)
        smartRefreshLayout?.finishRefresh(true)
        dismissLoading()
    }

    /**
     * Routes refresh completion through setLoading, so it behaves exactly the same way.
     */
    override fun setRefreshing(success: Boolean) = setLoading(success)

    override fun getStatusView(): ListStatusView? = null

    /**
     * Ends the load-more animation after a 300 ms delay, passing on whether the page loaded and
     * whether no more pages remain.
     */
    override fun showLoadResult(success: Boolean, noMore: Boolean) {
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.srl_room_detail)
        smartRefreshLayout?.finishLoadMore(300, success, noMore)
        dismissLoading()
    }

    override fun getAdapter(): BaseRecyclerAdapter<BeanDetailItemWrapper>? {
        return adapter
    }

    /**
     * Refresh starts over through the presenter, while load-more asks it for the next page.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadNextPage()
    }

    companion object {
        /**
         * Handles the non-anchor action dialog; it reaches selectedItem, roomId and presenter
         * through the activity it holds.
         */
        private class UserActionListener(private val activity: RoomDetailManagerActivity, private val dialog: OwnerUserActionDialog) : OwnerUserActionDialog.Listener {

            /**
             * Each guard returns silently after dismissing: room info, its ownerId, a selection
             * and the selected memberUid are all required before anything is sent.
             */
            override fun onInviteClick() {
                dialog.dismiss()
                val room = RoomManager.eventHandler.roomInfo ?: return
                val ownerId = room.ownerId ?: return
                val user = UserSession.getUser()
                // The payload carries the inviter's uid and nickname plus the room name and id;
                // missing names fall back to an empty string so the map holds no nulls.
                val data = HashMap<String, Any>()
                data["memberUid"] = user.uid
                data["roomName"] = RoomManager.eventHandler.roomInfo?.roomName
                        ?: ""
                data["nickname"] = user.userInfo?.nickname
                        ?: ""
                data["roomId"] = activity.roomId
                val item = activity.selectedItem ?: return
                val userId = item.user?.memberUid ?: return
                // The map is serialized to JSON with Gson and sent as the invitation's custom id.
                val customId = Gson().toJson(data)
                // The callback's second argument is ignored; only the success flag picks which
                // toast is shown.
                RoomManager.sendInvitationToUser(
                        ownerId,
                        userId,
                        customId
                ) { success, _ ->
                    if (success) {
                        ToastHelper.show(R.string.room_send_invitation_success)
                        // After a successful invitation the invited member is passed to the
                        // presenter's blockMember; on failure nothing else happens.
                        activity.presenter?.blockMember(userId)
                    } else {
                        ToastHelper.show(R.string.room_send_invitation_failure)
                    }
                }
            }

            /**
             * Same report route and arguments as the anchor dialog's report action, reading the
             * member from the shared selectedItem.
             */
            override fun onReportClick() {
                dialog.dismiss()
                val data = activity.selectedItem ?: return
                val user = data.user ?: return
                val uid = user.memberUid ?: return
                ARouter.getInstance()
                        .build("/main/report")
                        .withString("key_id", uid)
                        .withInt("key_type", 1)
                        .navigation(activity)
            }
        }

        /**
         * Toggles the seat mute through RoomManager and redraws the icon only on success; on
         * failure the message is discarded and the icon keeps its old state.
         */
        private class MicrophoneClickListener(private val activity: RoomDetailManagerActivity) : View.OnClickListener {
            override fun onClick(v: View) {
                if (ClickUtils.isFastClick()) {
                    return
                }
                RoomManager.toggleSeatMute(0) { success, message ->
                    if (success) {
                        activity.showMicState()
                    }
                }
            }
        }
    }
}
