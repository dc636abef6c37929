/*
 * Drives the home screen's bottom bar for the current voice room: up to three seat avatars with a
 * total count, plus leave, invite, apply-list and mic buttons. setup must run first. It registers
 * this object as a RoomManager listener and an EventBus subscriber, binds the enter flow and finds
 * the views; release undoes those registrations. Seated users are fetched through BottomRoomHelper
 * into uiUsers and userMap, and showAvatars renders them. Room callbacks then reload, append or
 * clear that state, and EventSeatChange events show or hide the mic button according to whether
 * the local user holds a seat.
 */
package com.dorvivia.main.home.bottom

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvivia.base.UserSession
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.base.utils.ImageLoader
import com.dorvivia.main.bean.BeanDetailUser
import com.dorvivia.main.event.EventSeatChange
import com.dorvivia.main.home.HomeActivity
import com.dorvivia.main.room.apply.list.ApplyUserListFragment
import com.dorvivia.main.room.enterflow.EnterRoomFlow
import com.dorvivia.main.room.invitation.friend.InviteFriendDialog
import com.dorvivia.main.room.manager.RoomManager
import com.dorvivia.main.room.manager.RoomManagerDelegate
import com.shierke.shangzuo.R
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDef.RoomInfo
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDef.SeatInfo
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDef.UserInfo
import com.tencent.trtc.TRTCCloudDef
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeBottomController(
    val activity: HomeActivity
) : RoomManagerDelegate, BottomRoomHelper.RoomActionCallback {

    private var bottomLayout: View? = null
    private var avatarFirst: ImageView? = null
    private var avatarSecond: ImageView? = null
    private var avatarThirdContainer: View? = null
    private var avatarThird: ImageView? = null
    private var avatarCount: TextView? = null
    private var leaveButton: ImageView? = null
    private var inviteButton: ImageView? = null
    private var applyButton: ImageView? = null
    private var microphoneButton: ImageView? = null

    /**
     * uiUsers keeps the order in which the avatars are drawn; userMap indexes the same users by
     * memberUid. A user whose memberUid is null is drawn but not indexed. clearUsers always
     * empties both.
     */
    private val uiUsers = ArrayList<BeanDetailUser>()
    private val userMap = HashMap<String, BeanDetailUser>()

    /**
     * The helper reports close and leave results back to this object through RoomActionCallback.
     */
    private var helper = BottomRoomHelper(activity, this)
    private var enterFlow = EnterRoomFlow()

    /**
     * Until the views are found here, bottomLayout stays null and loadUsers returns without
     * fetching.
     */
    fun setup(savedInstanceState: Bundle?) {
        RoomManager.addEventListener(this)
        enterFlow.bind(activity, activity)

        bottomLayout = activity.findViewById(R.id.ll_home_bottom)
        avatarFirst = activity.findViewById(R.id.iv_home_bottom_avatar_first)
        avatarSecond = activity.findViewById(R.id.iv_home_bottom_avatar_second)
        avatarThirdContainer = activity.findViewById(R.id.ll_home_bottom_avatar_third)
        avatarThird = activity.findViewById(R.id.iv_home_bottom_avatar_third)
        avatarCount = activity.findViewById(R.id.tv_home_bottom_avatar_count)
        leaveButton = activity.findViewById(R.id.iv_leave_home)
        inviteButton = activity.findViewById(R.id.iv_invite_friends_home)
        applyButton = activity.findViewById(R.id.iv_apply_list_home)
        microphoneButton = activity.findViewById(R.id.iv_microphone_home)

        // An owner closes the room and everyone else only leaves it. isLocalUserOwner is false
        // when either id is missing, so an unknown owner leads to exitRoom.
        leaveButton?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            if (isLocalUserOwner()) {
                helper.destroyRoom()
            } else {
                helper.exitRoom()
            }
        }

        // The dialog opens only when room info carries a room id; otherwise the tap does nothing.
        inviteButton?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            val roomId = RoomManager.eventHandler.roomInfo?.roomId
            if (roomId != null) {
                InviteFriendDialog.newInstance(roomId).show(activity.supportFragmentManager, "InviteFriends")
            }
        }

        applyButton?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            val roomId = RoomManager.eventHandler.roomInfo?.roomId
            if (roomId != null) {
                val bundle = Bundle().apply {
                    putInt("key_room_id", roomId)
                }
                ApplyUserListFragment().apply {
                    arguments = bundle
                }.show(activity.supportFragmentManager, "ApplyUserList")
            }
        }
        microphoneButton?.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            RoomManager.toggleMicMute()
            refreshMicIcon()
        }

        // Tapping the bar itself has no fast-click guard; it re-enters the known room through
        // enterFlow.
        bottomLayout?.setOnClickListener {
            val roomId = RoomManager.eventHandler.roomInfo?.roomId
            if (roomId != null) {
                enterFlow.enterRoom(activity, roomId)
            }
        }

        // The isRegistered check stops a repeated setup from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * This is a soft reload: an empty or failed fetch leaves the current avatars as they are.
     */
    fun refresh() {
        loadUsers(forceRefresh = false)
    }

    fun onStop() {
    }

    fun release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        RoomManager.removeEventListener(this)
        enterFlow.release()
    }

    /**
     * A non-empty list always replaces uiUsers and userMap. forceRefresh decides only the empty or
     * failed case: false keeps the current bar, and true clears it.
     */
    private fun loadUsers(forceRefresh: Boolean) {
        if (bottomLayout == null) {
            return
        }
        val roomId = RoomManager.eventHandler.roomInfo?.roomId
        // With no room id there is nothing to show, so the bar is cleared instead of fetching.
        if (roomId == null) {
            clearUsers()
            return
        }
        helper.fetchRoomUsers(roomId) { userList, throwable, httpError, networkError, message ->
            when {
                userList?.isNotEmpty() == true -> {
                    uiUsers.clear()
                    uiUsers.addAll(userList)
                    userMap.clear()
                    for (item in userList) {
                        item.memberUid?.let { userMap[it] = item }
                    }
                    showAvatars(userList)
                }
                // This returns from the lambda only, leaving the earlier users and avatars in
                // place.
                !forceRefresh -> return@fetchRoomUsers
                else -> clearUsers()
            }
        }
    }

    /**
     * The layout depends on count. One user shows the first avatar, two show the first and second,
     * and three show all three with the count hidden. Four or more show three avatars plus the
     * total, so 5 users show three avatars and the text 5.
     */
    private fun showAvatars(users: ArrayList<BeanDetailUser>) {
        val count = users.size
        if (count == 0) {
            clearUsers()
            return
        }
        bottomLayout?.visibility = View.VISIBLE
        if (count >= 3) {
            avatarFirst?.visibility = View.VISIBLE
            ImageLoader.load(activity, avatarFirst, users[0].photo, 28)
            avatarSecond?.visibility = View.VISIBLE
            ImageLoader.load(activity, avatarSecond, users[1].photo, 28)
            val third = users[2]
            avatarThird?.visibility = View.VISIBLE
            ImageLoader.load(activity, avatarThird, third.photo, 28)
            // The count text is the full list size, not the number of extra users.
            if (count > 3) {
                avatarThirdContainer?.visibility = View.VISIBLE
                avatarCount?.visibility = View.VISIBLE
                avatarCount?.text = count.toString()
            } else {
                avatarThirdContainer?.visibility = View.GONE
                avatarCount?.visibility = View.GONE
                avatarCount?.text = ""
            }
        } else {
            // With fewer than three users, the third avatar and the count are cleared so stale
            // images or numbers from a larger list do not remain.
            avatarThird?.visibility = View.GONE
            avatarThird?.setImageDrawable(null)
            avatarThirdContainer?.visibility = View.GONE
            avatarCount?.visibility = View.GONE
            avatarCount?.text = ""
            if (count == 2) {
                val second = users[1]
                avatarSecond?.visibility = View.VISIBLE
                ImageLoader.load(activity, avatarSecond, second.photo, 28)
            } else {
                avatarSecond?.visibility = View.GONE
                avatarSecond?.setImageDrawable(null)
            }
            val first = users[0]
            avatarFirst?.visibility = View.VISIBLE
            ImageLoader.load(activity, avatarFirst, first.photo, 28)
        }

        // The apply-list button is shown only to the room owner and is re-evaluated on each
        // render.
        if (isLocalUserOwner()) {
            applyButton?.visibility = View.VISIBLE
        } else {
            applyButton?.visibility = View.GONE
        }
        refreshMicIcon()
    }

    private fun refreshMicIcon() {
        if (RoomManager.isMicMuted()) {
            microphoneButton?.setImageResource(R.drawable.main_microphone_disable)
        } else {
            microphoneButton?.setImageResource(R.drawable.main_microphone_enabled)
        }
    }

    override fun isOwner(): Boolean {
        return true
    }

    /**
     * Any room error makes this user close or leave the room, chosen by owner id. Without room
     * info, nothing happens and the bar is not cleared.
     */
    override fun onError(code: Int, msg: String?) {
        val room = RoomManager.eventHandler.roomInfo ?: return
        if (room.ownerId == UserSession.getUser().uid) {
            helper.destroyRoom()
        } else {
            helper.exitRoom()
        }
        clearUsers()
    }

    override fun onDebugLog(msg: String?) {
    }

    /**
     * While no users are loaded but a room id is known, a forced full reload is used instead of
     * drawing this single user. Otherwise the user is appended and the bar is redrawn.
     */
    override fun onAnchorEnterSeat(index: Int, user: UserInfo?) {
        if (user == null) {
            return
        }
        val uid = user.userId ?: return
        val userInfo = BeanDetailUser().apply {
            memberUid = uid
            nickname = user.userName
            photo = user.userAvatar
        }
        if (uiUsers.isEmpty() && RoomManager.eventHandler.roomInfo?.roomId != null) {
            loadUsers(forceRefresh = true)
        } else {
            uiUsers.add(userInfo)
            userMap[uid] = userInfo
            showAvatars(uiUsers)
        }
    }

    /**
     * Clears only local state; unlike onRoomDestroyed, it does not refresh the presenter.
     */
    override fun onRoomDestroy(roomId: String?) {
        clearUsers()
    }

    override fun onWarning(code: Int, msg: String?) {
    }

    override fun onReceiveNewInvitation(roomId: String?, inviteId: String?, inviter: String?, message: String?) {
    }

    override fun onInviteeAccepted(inviteId: String?, friend: String?) {
    }

    override fun onInviteeRejected(inviteId: String?, friend: String?) {
    }

    override fun onInvitationCancelled(inviteId: String?, inviter: String?) {
    }

    override fun onExitResult(code: Int, msg: String?) {
        clearUsers()
    }

    /**
     * Only the local user's own entry triggers a forced reload; other audience arrivals are
     * ignored.
     */
    override fun onAudienceEnter(user: UserInfo?) {
        if (UserSession.getUser().uid == user?.userId) {
            loadUsers(forceRefresh = true)
        }
    }

    /**
     * The bar is cleared only when the local user is the one leaving.
     */
    override fun onAudienceExit(user: UserInfo?) {
        if (UserSession.getUser().uid == user?.userId) {
            clearUsers()
        }
    }

    override fun onDestroyResult(code: Int, msg: String?) {
        clearUsers()
    }

    /**
     * Only the local user's mic state affects the icon; other users' changes are ignored.
     */
    override fun onMicStateChanged(userId: String, isMicOn: Boolean) {
        val localUser = UserSession.getUser().uid
        if (userId == localUser) {
            refreshMicIcon()
        }
    }

    override fun onUserAudioAvailable(userId: String?, available: Boolean) {
    }

    override fun onUserVoiceVolume(
        volumeMap: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?,
        totalVolume: Int
    ) {
    }

    override fun onUserVolumeUpdate(userId: String?, volume: Int) {
    }

    override fun onAnchorLeaveSeat(index: Int, user: UserInfo?) {
    }

    override fun onSeatMute(index: Int, isMuted: Boolean) {
    }

    override fun onSeatClose(index: Int, isClosed: Boolean) {
    }

    override fun onSeatListChange(seatInfoList: List<SeatInfo>?) {
    }

    override fun onRecvRoomTextMsg(message: String?, user: UserInfo?) {
    }

    override fun onRecvRoomCustomMsg(cmd: String?, message: String?, user: UserInfo?) {
    }

    override fun onRoomInfoChange(roomInfo: RoomInfo?) {
    }

    /**
     * After clearing, the home presenter is asked to refresh its own data.
     */
    override fun onRoomDestroyed() {
        clearUsers()
        activity.getHomePresenter().refresh()
    }

    fun isCompact(): Boolean {
        return false
    }

    // The mic button follows whether the local user holds a seat
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventSeatChange) {
        // Kinds 1 and 2 apply only when the uid is the local user's.
        val action = event.kind
        val localUser = UserSession.getUser().uid
        if (event.uid == localUser) {
            // Kind 2 hides the button, and kind 1 shows it and syncs the icon with RoomManager's
            // mute state.
            if (action == 2) {
                microphoneButton?.visibility = View.GONE
            } else if (action == 1) {
                microphoneButton?.visibility = View.VISIBLE
                refreshMicIcon()
            }
        }
        // Kind 3 applies for any uid: the seat list is scanned for the local user. A missing or
        // empty list, or no matching seat, hides the button.
        if (action == 3) {
            val seats = RoomManager.eventHandler.seatList
            if (seats != null && seats.isNotEmpty()) {
                var handled = false
                for (seat in seats) {
                    if (localUser == seat?.userId) {
                        microphoneButton?.visibility = View.VISIBLE
                        refreshMicIcon()
                        handled = true
                        break
                    }
                }
                if (!handled) {
                    microphoneButton?.visibility = View.GONE
                }
            } else {
                microphoneButton?.visibility = View.GONE
            }
        }
    }

    /**
     * Both ids must be non-null, so two missing ids never count as a match.
     */
    private fun isLocalUserOwner(): Boolean {
        val localUser = UserSession.getUser().uid
        val ownerId = RoomManager.eventHandler.roomInfo?.ownerId
        return localUser != null && ownerId != null && localUser == ownerId
    }

    private fun clearUsers() {
        uiUsers.clear()
        userMap.clear()
        resetAvatars()
    }

    /**
     * Hides the whole bar and drops the loaded images, so a later partial render cannot show
     * photos left from an earlier list.
     */
    private fun resetAvatars() {
        avatarFirst?.setImageDrawable(null)
        avatarFirst?.visibility = View.GONE
        avatarSecond?.setImageDrawable(null)
        avatarSecond?.visibility = View.GONE
        avatarThird?.setImageDrawable(null)
        avatarThird?.visibility = View.GONE
        avatarCount?.text = ""
        avatarCount?.visibility = View.GONE
        avatarThirdContainer?.visibility = View.GONE
        bottomLayout?.visibility = View.GONE
    }
}
