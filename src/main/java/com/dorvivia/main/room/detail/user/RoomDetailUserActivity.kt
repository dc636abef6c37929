/*
 * Shows a room's member grid and the current user's own mic controls, built on an MVP presenter.
 * initView reads the room id and owner id from the intent, wires the views, then asks the
 * presenter to load. The presenter reads those ids back through getRoomId and getOwnerId, fills
 * the adapter, and reports through setRefreshing and showLoadResult. The mic and apply icons are
 * drawn only from flags held in RoomManager. Seat-change events from EventBus decide which of the
 * two icons shows, and the report actions open a report route with key_type 0 for the room or 1
 * for a member.
 */
package com.dorvivia.main.room.detail.user

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.Analytics
import com.dorvivia.base.UserSession
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.adapter.BaseRecyclerAdapter
import com.dorvivia.base.status.ListStatusView
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.main.bean.BeanDetailItemWrapper
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_ANCHOR_USER
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_OTHER_USER
import com.dorvivia.main.event.EventSeatChange
import com.dorvivia.main.room.detail.RoomDetailAdapter
import com.dorvivia.main.room.detail.RoomDetailView
import com.dorvivia.main.room.detail.RoomUserPopupWindow
import com.dorvivia.main.room.detail.action.dialog.UserActionDialog
import com.dorvivia.main.room.detail.shareRoom
import com.dorvivia.main.room.invitation.friend.InviteFriendDialog
import com.dorvivia.main.room.manager.RoomManager
import com.dorvivia.main.room.member.UserInfoFragment
import com.dorvivia.main.user.profile.info.ReportPopupWindow
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.shierke.shangzuo.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 房间详情界面
 */
@Route(path = "/main/room/detail/user")
class RoomDetailUserActivity : MvpActivity<RoomDetailUserPresenter>(), RoomDetailView,
    OnLoadMoreListener, OnRefreshListener {

    /**
     * Stays 0 when the intent has no room id, which makes initView close the screen; it is also
     * passed to the share, invite and room report actions.
     */
    private var roomId: Int = 0
    private var reportMenu: ReportPopupWindow? = null
    private var roomMoreMenu: RoomUserPopupWindow? = null
    private var adapter: RoomDetailAdapter? = null
    /**
     * Set only by a long click on another member's item and read by the report action of the user
     * action dialog; it keeps the last member until the next long click.
     */
    private var selectedItem: BeanDetailItemWrapper? = null
    /**
     * getStringExtra yields null when the extra is missing, so the initial empty string is always
     * overwritten before use.
     */
    private var roomOwnerId: String? = ""

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_room_detail_user)
        roomId = intent?.getIntExtra("key_room_id", 0) ?: 0
        roomOwnerId = intent?.getStringExtra("key_room_owner_id")

        // Without a room id or owner id the screen closes, as it also does when the room data
        // reports an error. The early return means the event bus is never registered on that
        // path.
        if (roomId == 0 || roomOwnerId == null || RoomManager.eventHandler.isError) {
            close()
            return
        }
        setupClickListeners()
        showMicState()
        showApplyState()
        setupList()
        // The event bus is registered after the first load is requested, so seat events posted
        // before registration never reach onEventMainThread.
        presenter.refresh()
        registerEventBus()
        Analytics.trackEvent("ShowRoomDetail")
    }

    /**
     * 上麦或者下麦处理 { kind = 1, 已上麦, uid = 用户 uid }
     * 上麦或者下麦处理 { kind = 2, 已下麦, uid = 用户 uid }
     * 成员变更处理 { kind = 3, 房间变更 }
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventSeatChange) {

        // Events that arrive while the screen is inactive are dropped, so the icons keep their old
        // state until a later event arrives.
        if (!isActive) {
            return
        }

        val kind = event.kind
        // This uid is compared both with the event's uid and with each seat item's member uid.
        val uid = UserSession.getUser().uid

        // Kinds 1 and 2 only change mic state when the event uid equals the current user's uid.
        if (event.uid == uid) {//只处理自己的上下麦
            if (kind == 2) {
                updateUserState(false)
            } else if (kind == 1) { // 上麦，显示当前已上麦信息
                updateUserState(true)
            }
        }

        // Kind 3 is handled whatever the event uid is, by scanning the seat items (view type 1)
        // for the current user.
        if (kind == 3) {
            val user = adapter?.getTypeItems(TYPE_ANCHOR_USER)

            // With no seat items the user is off the seat: the mic hides and the apply button shows.
            if (user == null || user.isEmpty()) { // 如果座位没人，隐藏麦克风
                updateUserState(false)
                return
            }
            // forEach is inline, so the return inside it exits onEventMainThread itself. For
            // example, with seats holding members A and B where B is the current user, the loop
            // stops at B after updateUserState(true), and the call at the end is skipped.
            user.forEach { bean ->
                val speakUid = bean.user?.memberUid
                if (uid == speakUid) {
                    updateUserState(true)
                    return // 只需要处理自己是否上下麦，找到之后就跳出循环
                }
            }
            updateUserState(false)
        }
    }

    /**
     * Both branches clear the mic-apply flag and then call showApplyState(), so the apply icon
     * always shows its normal image afterwards.
     */
    private fun updateUserState(isOnSeat: Boolean) {
        // When seated, the mic icon is shown and redrawn from the current mute flag. When not
        // seated, the mute flag is reset to false, so the user's next time on the seat starts with
        // the mic drawn as enabled.
        if (isOnSeat) {
            findViewById<ImageView>(R.id.iv_microphone_user)?.visibility = View.VISIBLE
            showMicState()
            findViewById<ImageView>(R.id.iv_apply_user)?.visibility = View.GONE
            RoomManager.setMicApplyPending(false)
            showApplyState()
        } else {
            findViewById<ImageView>(R.id.iv_microphone_user)?.visibility = View.GONE
            RoomManager.setMicMuted(false)
            findViewById<ImageView>(R.id.iv_apply_user)?.visibility = View.VISIBLE
            RoomManager.setMicApplyPending(false)
            showApplyState()
        }
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    private fun setupList() {
        adapter = RoomDetailAdapter(this)
        // The grid has 12 columns. Items of TYPE_ANCHOR_USER span 3 columns, giving 4 per row.
        // Items of TYPE_OTHER_USER span 2 columns, giving 6 per row. Any other view type takes the
        // full row.
        val manager = GridLayoutManager(this, 12)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = adapter?.getItemViewType(position)
                return if (TYPE_ANCHOR_USER == viewType) {
                    3
                } else if (TYPE_OTHER_USER == viewType) {
                    2
                } else {
                    12
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_room_detail)?.layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_room_detail)?.adapter = adapter
        adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<BeanDetailItemWrapper> {
            override fun onItemClick(position: Int, data: BeanDetailItemWrapper) {
                // Items without a user or member uid do nothing on click.
                val memberUid = data.user?.memberUid ?: return
                val fragment = UserInfoFragment.newInstance(memberUid)
                fragment.show(this@RoomDetailUserActivity.supportFragmentManager, "RoomUserInfoFragment")
            }
        })

        // A single dialog instance serves every long click, and its arguments are replaced with
        // the chosen member's nickname each time before it is shown.
        val dialog = UserActionDialog()
        dialog.setListener(object : UserActionDialog.Listener {
            override fun onReportClick() {
                dialog.dismiss()
                val userId = selectedItem?.user?.memberUid ?: return
                ARouter.getInstance().build("/main/report")
                    .withString("key_id", userId)
                    .withInt("key_type", 1)
                    .navigation(this@RoomDetailUserActivity)
            }
        })

        adapter?.listener = object : RoomDetailAdapter.ItemListener {
            override fun onItemLongClick(parent: View, position: Int, type: Int, item: BeanDetailItemWrapper) {
                val uid = UserSession.getUser().uid
                val itemUid = item.user?.memberUid
                // Long-clicking your own item opens nothing and leaves selectedItem unchanged.
                if (uid == itemUid) {
                    return
                }
                selectedItem = item

                val bundle = Bundle()
                bundle.putString("key_user_name", item.user?.nickname)
                dialog.arguments = bundle
                dialog.show(this@RoomDetailUserActivity.supportFragmentManager, "UserActionFragment")
            }
        }

        // This activity is the listener for both gestures: pull-down calls loadPage and pull-up
        // calls loadNextPage.
        findViewById<SmartRefreshLayout>(R.id.srl_room_detail)?.apply {
            setEnableRefresh(true)
            setOnLoadMoreListener(this@RoomDetailUserActivity)
            setEnableLoadMore(true)
            setOnRefreshListener(this@RoomDetailUserActivity)
        }
    }

    private fun setupClickListeners() {
        findViewById<TextView>(R.id.tv_room_detail_all)?.setOnClickListener {
            onBackPressed()
        }

        setupMenus()

        findViewById<ImageView>(R.id.iv_room_detail_share)?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // Sharing does nothing until RoomManager holds room info.
            val roomInfo = RoomManager.eventHandler.roomInfo ?: return@setOnClickListener
            shareRoom(roomId, roomInfo.roomName)
        }

        findViewById<Button>(R.id.btn_leave_user)?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            presenter.exitRoom(true)
        }

        findViewById<ImageView>(R.id.iv_apply_user)?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // Applying for the mic is ignored while the mic-apply flag is set.
            if (RoomManager.isMicApplyPending()) {
                return@setOnClickListener
            }
            presenter.applyForMic()
        }

        findViewById<ImageView>(R.id.iv_invite_friends_user)?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            InviteFriendDialog.newInstance(roomId).show(supportFragmentManager, "InviteFriends")
        }

        findViewById<ImageView>(R.id.iv_microphone_user)?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // The mute flag is toggled first so that showMicState() draws the new state.
            RoomManager.toggleMicMute()
            showMicState()
        }
    }

    /**
     * Called after every change to the mute flag, whether it comes from a tap, a seat change or
     * setLoading.
     */
    override fun showMicState() {
        if (RoomManager.isMicMuted()) {
            findViewById<ImageView>(R.id.iv_microphone_user)?.setImageResource(R.drawable.main_microphone_disable)
        } else {
            findViewById<ImageView>(R.id.iv_microphone_user)?.setImageResource(R.drawable.main_microphone_enabled)
        }
    }

    override fun setLoading(isLoading: Boolean) {
        // 更新麦克风状态
        RoomManager.setMicMuted(isLoading)
        showMicState()
    }

    private fun setupMenus() {
        reportMenu = ReportPopupWindow(this)
        reportMenu?.setReportListener(object : ReportPopupWindow.ReportListener {
            override fun onReportClick() {
                reportMenu?.dismiss()
                // The room report uses key_type 0 with the room id as key_id, while the member
                // report in setupList uses key_type 1 with the member uid.
                ARouter.getInstance().build("/main/report")
                    .withString("key_id", roomId.toString())
                    .withInt("key_type", 0)
                    .navigation(this@RoomDetailUserActivity)
            }
        })

        roomMoreMenu = RoomUserPopupWindow(this)
        roomMoreMenu?.setListener(object : RoomUserPopupWindow.UserActionListener {
            override fun onLeaveSeat() {
                roomMoreMenu?.dismiss()
                presenter.leaveSeat()
            }

            override fun onReport() {
                roomMoreMenu?.dismiss()
                ARouter.getInstance().build("/main/report")
                    .withString("key_id", roomId.toString())
                    .withInt("key_type", 0)
                    .navigation(this@RoomDetailUserActivity)
            }
        })

        findViewById<ImageView>(R.id.iv_room_detail_more)?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // A seated user gets the menu that has leave-seat and report, and everyone else gets
            // the report-only menu, both anchored under the more icon.
            if (presenter.isSelfOnSeat()) {
                roomMoreMenu?.showAsDropDown(findViewById<ImageView>(R.id.iv_room_detail_more), 0, 0)
            } else {
                reportMenu?.showAsDropDown(findViewById<ImageView>(R.id.iv_room_detail_more), 0, 0)
            }
        }
    }

    override fun createPresenter(): RoomDetailUserPresenter {
        return RoomDetailUserPresenter()
    }

    override fun getRoomId(): Int {

        return roomId
    }

    override fun getOwnerId(): String? {

        return roomOwnerId
    }

    /**
     * The icon shows the checked image while an application is pending and the normal image
     * otherwise.
     */
    override fun showApplyState() {
        if (RoomManager.isMicApplyPending()) {
            findViewById<ImageView>(R.id.iv_apply_user)?.setImageResource(R.drawable.main_icon_apply_mc_checked)
        } else {
            findViewById<ImageView>(R.id.iv_apply_user)?.setImageResource(R.drawable.main_icon_apply_mc_normal)
        }
    }

    override fun setRefreshing(result: Boolean) {

        // Ends the pull-down animation with the given success flag and hides any loading
        // indicator.
        findViewById<SmartRefreshLayout>(R.id.srl_room_detail)?.finishRefresh(result)
        dismissLoading()

    }

    override fun showLoadResult(result: Boolean, noMore: Boolean) {

        // Ends load-more after a 300 ms delay; a noMore value of true tells the layout that no
        // further pages exist, so later pull-ups report that there is no more data.
        findViewById<SmartRefreshLayout>(R.id.srl_room_detail)?.finishLoadMore(300, result, noMore)
        dismissLoading()
    }

    override fun getAdapter(): BaseRecyclerAdapter<BeanDetailItemWrapper>? {
        return adapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A pull-down calls loadPage, while the first load in initView goes through
        // presenter.refresh instead.
        presenter.loadPage()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadNextPage()
    }

    override fun getStatusView(): ListStatusView? {
        return null
    }
}
