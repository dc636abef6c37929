/*
 * Keeps the room detail list in step with live RoomManager callbacks after the first pages come
 * from RoomDetailLoader. Each user has one wrapper in userMap, and seat and audience events move
 * that same wrapper between the speaker and member types. Along the way, adjustOtherCount keeps
 * the count row matching the counted members. Title and notice changes arrive over EventBus and
 * edit the info row in place. onCreate registers with RoomManager and EventBus, and detach undoes
 * both. Several callbacks that are empty here are overridden by RoomDetailUserPresenter.
 */
package com.dorvivia.main.room.detail

import android.os.Bundle
import com.dorvivia.base.UserSession
import com.dorvivia.base.adapter.MultiTypeAdapter
import com.dorvivia.base.presenter.ListPresenter
import com.dorvivia.main.bean.BeanDetailItemWrapper
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_ANCHOR_USER
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_OTHER_TITLE
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_OTHER_USER
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_TITLE_NOTICE
import com.dorvivia.main.bean.BeanDetailRoomInfo
import com.dorvivia.main.bean.BeanDetailUser
import com.dorvivia.main.event.EventRoomNoticeUpdate
import com.dorvivia.main.event.EventRoomTitleUpdate
import com.dorvivia.main.room.manager.RoomManager
import com.dorvivia.main.room.manager.RoomManagerDelegate
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDef
import com.tencent.trtc.TRTCCloudDef
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Presents the room detail list. Row type 0 holds the room info, 1 the seated speakers, 2 a single
 * count row and 3 the members not on a seat.
 */
open class RoomDetailPresenter : ListPresenter<BeanDetailItemWrapper, RoomDetailView>(), RoomManagerDelegate {

    /**
     * Maps user id to the wrapper shown in the adapter. It is shared with the loader. Removals go
     * through removeFromAnyType with these instances, so each entry must be the same object that
     * sits in the list.
     */
    private val userMap = HashMap<String, BeanDetailItemWrapper>()
    /**
     * Null until the first fetchPage. After that it keeps the view it was built with.
     */
    private var seatListLoader: RoomDetailLoader? = null

    override fun fetchPage(page: Int, pageCount: Int) {
        // The loader is built on the first fetch and then reused, so later pages keep filling the
        // same userMap.
        var l = seatListLoader
        if (l == null) {
            l = RoomDetailLoader(this, view, userMap)
            seatListLoader = l
        }
        // Without a view the room id passed to the loader is 0.
        l.loadPage(if (view != null) view!!.getRoomId() else 0, page, pageCount)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From here until detach, RoomManager delivers the RoomManagerDelegate callbacks below.
        RoomManager.addEventListener(this)
        // EventBus throws when the same subscriber registers twice, so re-creation checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventRoomTitleUpdate) {
        // Events that arrive after the view is gone are dropped. Only the first info row is edited
        // and redrawn, and nothing happens while that row does not exist yet.
        if (isViewGone()) return
        val v = view?: return
        val adapter = v.getAdapter()
        if (adapter !is MultiTypeAdapter<*>) return
        // The is-check only proves some MultiTypeAdapter. The cast assumes its items are
        // BeanDetailItemWrapper.
        val typeAdapter = adapter as MultiTypeAdapter<BeanDetailItemWrapper>
        val items = typeAdapter.getTypeItems(TYPE_TITLE_NOTICE)
        if (items.size < 1) return
        items[0].roomInfo?.also {
            it.title = event.title
            typeAdapter.refreshItem(items[0])
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventRoomNoticeUpdate) {
        // Follows the same path as the title update, but writes the notice instead.
        if (isViewGone()) return
        val v = view?:return
        val adapter = v.getAdapter()
        if (adapter !is MultiTypeAdapter<*>) return
        val typeAdapter = adapter as MultiTypeAdapter<BeanDetailItemWrapper>
        val items = typeAdapter.getTypeItems(TYPE_TITLE_NOTICE)
        if (items.size < 1) return
        items[0].roomInfo?.also {
            it.notice = event.notice
            typeAdapter.refreshItem(items[0])
        }
    }

    override fun detach() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Both registrations made in onCreate are undone here, so no callbacks reach a detached
        // presenter.
        RoomManager.removeEventListener(this)
        super.detach()
    }


    /**
     * Warnings, errors and debug logs are ignored here. RoomDetailUserPresenter overrides onError
     * to leave the room.
     */
    override fun onWarning(code: Int, message: String?) {
    }

    override fun onError(code: Int, message: String?) {
    }

    override fun onDebugLog(message: String?) {
    }

    override fun onRoomInfoChange(roomInfo: TRTCVoiceRoomDef.RoomInfo?) {
        // A null room info is ignored. Unlike the EventBus handlers, this callback checks only
        // that the view exists, not isViewGone.
        if (roomInfo == null) return
        val v = view?:return
        val adapter = v.getAdapter()
        if (adapter !is MultiTypeAdapter<*>) return
        val typeAdapter = adapter as MultiTypeAdapter<BeanDetailItemWrapper>
        val items = typeAdapter.getTypeItems(TYPE_TITLE_NOTICE)
        // The first room info creates the type 0 row. Later updates edit that row in place.
        if (items.isEmpty()) {
            // The notice is not taken from roomInfo. Here it changes only through
            // EventRoomNoticeUpdate.
            val it = BeanDetailRoomInfo()
            it.roomType = BeanDetailRoomInfo.roomTypeOf(roomInfo.needRequest)
            it.memberUid = roomInfo.ownerId
            it.roomId = roomInfo.roomId
            it.title = roomInfo.roomName
            typeAdapter.setItemsOfType(TYPE_TITLE_NOTICE, arrayListOf(BeanDetailItemWrapper.ofRoomInfo(it)))
        } else {
            items[0].run {
                roomInfo.also {
                    this.roomInfo?.roomType = BeanDetailRoomInfo.roomTypeOf(roomInfo.needRequest)
                    this.roomInfo?.memberUid = it.ownerId
                    this.roomInfo?.roomId = it.roomId
                    this.roomInfo?.title = it.roomName
                    // The in-place edit redraws the whole adapter rather than just this row.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onAnchorEnterSeat(index: Int, user: TRTCVoiceRoomDef.UserInfo?) {
        val v = view?: return
        val adapter = v.getAdapter()
        if (adapter !is MultiTypeAdapter<*>) return
        // Users without an id are dropped after the view checks, so they never get a userMap
        // entry.
        if (user == null || user.userId == null) return
        val uid = user.userId
        var speaker = userMap[uid]
        // Read once. Mute and closed state come from this list and are matched by uid below, not
        // by index.
        val voiceList = RoomManager.eventHandler.seatList
        // A known user already has a row, usually as a counted member. That row is removed, and the
        // count lowered only for a counted (type 3) row, before the same wrapper is re-added as a
        // speaker, so no duplicate row appears.
        if (speaker != null) {
            if (speaker.type == TYPE_OTHER_USER) adjustOtherCount(-1)
            (adapter as MultiTypeAdapter<BeanDetailItemWrapper>).removeFromAnyType(speaker)
        } else {
            speaker = BeanDetailItemWrapper.ofAnchorUser(BeanDetailUser().apply {
                this.memberUid = user.userId
                this.photo = user.userAvatar
                this.nickname = user.userName
                this.seatIndex = index
            })
            // The new speaker is registered so that later exit, mute and volume events find this
            // wrapper.
            userMap[uid] = speaker
        }
        // Needed for a reused wrapper, whose seatIndex may still hold the no-seat value set by
        // onAnchorLeaveSeat.
        speaker.user?.seatIndex = index
        // Mute and closed state are copied only when the seat list is long enough to contain
        // index.
        if (voiceList != null && voiceList.size > index) {
            // If several entries share the uid, the last one wins.
            voiceList.forEach {
                if (it != null && it.userId != null && it.userId == uid) {
                    speaker.user?.seatMute = it.mute
                    // seatClosed is true only for status 2. Any other status clears it.
                    speaker.user?.seatClosed = it.status == 2
                }
            }
        }
        // The type is set before adding so that onAudienceExit can tell speakers from counted
        // members.
        speaker.type = TYPE_ANCHOR_USER
        (adapter as MultiTypeAdapter<BeanDetailItemWrapper>).addItemToType(TYPE_ANCHOR_USER, speaker)
    }

    // Adds value to the count held by the type 2 row; the row is removed once the count drops to zero
    private fun adjustOtherCount(value: Int) {
        val v = view?: return
        val adapter = v.getAdapter()
        if (adapter !is MultiTypeAdapter<*>) return
        val typeAdapter = adapter as MultiTypeAdapter<BeanDetailItemWrapper>
        // Only the first count row is read and written.
        val items = typeAdapter.getTypeItems(TYPE_OTHER_TITLE)
        // With no count row yet, a zero or negative adjustment is dropped.
        if (items.size == 0) {
            if (value > 0) {
                typeAdapter.setItemsOfType(TYPE_OTHER_TITLE,
                    arrayListOf(BeanDetailItemWrapper.ofOtherTitle(value)))
            }
        } else {
            // For example, a count of 3 with value -1 keeps the row at 2. A count of 1 with -1
            // reaches 0 and clears the row.
            val otherCount = items[0].otherCount + value
            if (otherCount <= 0) {
                typeAdapter.clearType(TYPE_OTHER_TITLE)
            } else {
                items[0].otherCount = otherCount
                // The list is set again with the same item so the adapter redraws the new count.
                typeAdapter.setItemsOfType(TYPE_OTHER_TITLE, arrayListOf(items[0]))
            }
        }
    }

    override fun onAnchorLeaveSeat(index: Int, user: TRTCVoiceRoomDef.UserInfo?) {
        if (user == null || user.userId == null) return
        val uid = user.userId
        val v = view?: return
        val adapter = v.getAdapter()
        if (adapter !is MultiTypeAdapter<*>) return
        // Users without a row are ignored, so the count changes only for known users.
        val speaker = userMap[uid]
        if (speaker != null) {
            // -1 means no seat, so later mute or close events for this index no longer match this
            // row.
            speaker.user?.seatIndex = BeanDetailUser.INVALID_SEAT_INDEX
            (adapter as MultiTypeAdapter<BeanDetailItemWrapper>).removeFromAnyType(speaker)
            // The type is switched after removal and before re-adding, so the wrapper is filed and
            // counted as a member. For example, a speaker leaving while two members are counted
            // raises the count to 3.
            speaker.type = TYPE_OTHER_USER
            adjustOtherCount(1)
            adapter.addItemToType(TYPE_OTHER_USER, speaker)

            // The vacated seat is reset to unmuted. The callback result is ignored.
            RoomManager.muteSeat(index, false) { _, _ -> }
        }
    }

    override fun onSeatMute(index: Int, mute: Boolean) {
        val v = view?: return
        val adapter = v.getAdapter()
        if (adapter !is MultiTypeAdapter<*>) return
        val speakers = (adapter as MultiTypeAdapter<BeanDetailItemWrapper>).getTypeItems(TYPE_ANCHOR_USER)
        // Rows are matched by seatIndex, which onAnchorEnterSeat sets and onAnchorLeaveSeat
        // clears, so a seat without a speaker row changes nothing.
        if (speakers.isEmpty()) return
        var count = speakers.size
        // Only the first speaker on this seat index is updated.
        for (i in 0 until count) {
            val speaker = speakers[i]
            if (speaker.user?.seatIndex == index) {
                speaker.user?.seatMute = mute
                adapter.notifyDataSetChanged()
                val v = view?:break
                // Only the signed-in user's own seat changes their microphone state.
                if (speaker.user?.memberUid == UserSession.getUser().uid) v.setLoading(mute)
                break
            }
        }
    }

    override fun onSeatClose(index: Int, isClose: Boolean) {
        val v = view?: return
        val adapter = v.getAdapter()
        if (adapter !is MultiTypeAdapter<*>) return
        val speakers = (adapter as MultiTypeAdapter<BeanDetailItemWrapper>).getTypeItems(TYPE_ANCHOR_USER)
        if (speakers.isEmpty()) return
        var count = speakers.size
        // The closed state is only stored on the row. Unlike mute, no handling for the signed-in
        // user follows.
        for (i in 0 until count) {
            val speaker = speakers[i]
            if (speaker.user?.seatIndex == index) {
                speaker.user?.seatClosed = isClose
                adapter.notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * Does nothing here. RoomDetailUserPresenter overrides it to copy seat mute flags.
     */
    override fun onSeatListChange(seatInfoList: MutableList<TRTCVoiceRoomDef.SeatInfo>?) {
    }

    override fun onAudienceEnter(user: TRTCVoiceRoomDef.UserInfo?) {
        // This comparison runs before the null checks. A user whose id equals the view's owner id is
        // skipped.
        if (user?.userId == view?.getOwnerId()) return
        val v = view?: return
        val adapter = v.getAdapter()
        if (adapter !is MultiTypeAdapter<*>) return
        if (user == null || user.userId == null) return
        val uid = user.userId
        // A fresh wrapper is always built, so a user who was a speaker comes back as a counted
        // member with no seat data.
        val item = BeanDetailItemWrapper.ofOtherUser(BeanDetailUser().apply {
            this.memberUid = uid
            this.nickname = user.userName
            this.photo = user.userAvatar
        })
        // Any earlier row for this uid is dropped, and uncounted if it was counted, so each user
        // appears and counts once.
        userMap[uid]?.also {
            userMap.remove(uid)
            (adapter as MultiTypeAdapter<BeanDetailItemWrapper>).removeFromAnyType(it)
            if (it.type == TYPE_OTHER_USER) adjustOtherCount(-1)
        }
        // Example: a speaker rejoining is removed without a count change and then counted, taking
        // the count from 0 to 1. A member rejoining goes from 1 to 0, which clears the row, and
        // then back to 1.
        adjustOtherCount(1)
        (adapter as MultiTypeAdapter<BeanDetailItemWrapper>).addItemToType(TYPE_OTHER_USER, item)
        userMap[uid] = item
    }

    override fun onAudienceExit(user: TRTCVoiceRoomDef.UserInfo?) {
        val v = view?: return
        val adapter = v.getAdapter()
        if (adapter !is MultiTypeAdapter<*>) return
        if (user == null || user.userId == null) return
        // Unknown users are ignored. The map entry is removed, so a later enter starts fresh.
        val uid = user.userId
        (userMap.remove(uid))?.also {
            (adapter as MultiTypeAdapter<BeanDetailItemWrapper>).removeFromAnyType(it)
            // Only type 3 rows are counted, so a speaker leaving leaves the count unchanged.
            if (it.type == TYPE_OTHER_USER) {
                adjustOtherCount(-1)
            }
        }
    }

    override fun onReceiveNewInvitation(id: String?, inviter: String?, cmd: String?, content: String?) {
    }

    override fun onInviteeAccepted(id: String?, invitee: String?) {
    }

    override fun onInviteeRejected(id: String?, invitee: String?) {
        // The list is reloaded only when the rejected id matches an invitation RoomManager still
        // holds.
        if (RoomManager.hasPendingInvitation(id)) {
            view?.showApplyState()
        }
    }

    override fun onInvitationCancelled(id: String?, inviter: String?) {
    }

    override fun onUserVolumeUpdate(uid: String?, volume: Int) {
    }

    override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?, totalVolume: Int) {
        val v = view?: return
        val adapter = v.getAdapter()
        if (adapter !is MultiTypeAdapter<*>) return
        // An empty or null volume list marks every speaker silent.
        if (userVolumes == null || userVolumes.isEmpty()) {
            (adapter as MultiTypeAdapter<BeanDetailItemWrapper>).getTypeItems(TYPE_ANCHOR_USER).forEach {
                it.user?.also { user ->
                    user.speaking = false
                }
            }
            adapter.notifyDataSetChanged()
        } else {
            // userMap also holds member rows, so their speaking flag can change too.
            for (i in userVolumes) {
                // Volumes for users without a row are skipped.
                val speaker = userMap[i.userId] ?: continue
                // A row is refreshed only when its speaking state flips, not on every volume tick.
                speaker.user?.also {
                    // A volume above 10 counts as speaking
                    if (it.speaking != (i.volume > 10)) {
                        // Example: a volume of 10 stays silent and 11 marks speaking. A run of 30
                        // then 40 refreshes the row only on the first tick.
                        it.speaking = i.volume > 10
                        (adapter as MultiTypeAdapter<BeanDetailItemWrapper>).refreshItem(speaker)
                    }
                }
            }
        }
    }

    override fun onUserAudioAvailable(userId: String?, available: Boolean) {
    }

    override fun onRecvRoomTextMsg(message: String?, userInfo: TRTCVoiceRoomDef.UserInfo?) {
    }

    override fun onRecvRoomCustomMsg(cmd: String?, message: String?, userInfo: TRTCVoiceRoomDef.UserInfo?) {
    }

    /**
     * Does nothing here. RoomDetailUserPresenter leaves the room when it is destroyed.
     */
    override fun onRoomDestroy(roomId: String?) {
    }

    override fun onRoomDestroyed() {
    }

    /**
     * This listener always reports itself as not the owner.
     */
    override fun isOwner(): Boolean {
        return false
    }

    override fun onMicStateChanged(userId: String, mute: Boolean) {
        // The mute state is stored on the wrapper even when no view is attached.
        userMap[userId]?.also {
            it.user?.seatMute = mute
            // Because also is inline, this return leaves the whole function, so showMicState is
            // also skipped when the adapter is missing.
            if (view == null || view?.getAdapter() == null
                || view?.getAdapter() !is MultiTypeAdapter<*>) return
            (view?.getAdapter() as MultiTypeAdapter<BeanDetailItemWrapper?>).refreshItem(it)
        }
        // The mic state is shown only when the change concerns the signed-in user, whether or
        // not that user has a row.
        if (userId == UserSession.getUser().uid) view?.showMicState()
    }
}
