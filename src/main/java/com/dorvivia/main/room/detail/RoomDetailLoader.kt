/*
 * Loads the room detail list page by page into the view's MultiTypeAdapter, grouping items by
 * type, and reports each outcome to the ListPresenter. The first page runs a chain of three
 * requests: room info, then seat users, then one page of other users. Each step passes what it has
 * on to the next even when its own request fails, and applySeatInfo rebuilds the adapter once at
 * the end. Later pages fetch only other users and append them, raising the stored count. Every
 * parsed user is also put into the shared userMap by memberUid, and every callback first checks
 * that the view is still attached.
 */
package com.dorvivia.main.room.detail

import com.dorvivia.base.adapter.MultiTypeAdapter
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.api.response.DataPageInfoWrapper
import com.dorvivia.base.presenter.ListPresenter
import com.dorvivia.main.RoomApi
import com.dorvivia.main.bean.BeanDetailItemWrapper
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_ANCHOR_USER
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_OTHER_TITLE
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_OTHER_USER
import com.dorvivia.main.bean.BeanDetailItemWrapper.Companion.TYPE_TITLE_NOTICE
import com.dorvivia.main.bean.BeanDetailRoomInfo
import com.dorvivia.main.bean.BeanDetailUser
import com.dorvivia.main.event.EventSeatChange
import com.dorvivia.main.room.manager.RoomManager
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDef
import org.greenrobot.eventbus.EventBus

/**
 * 房间详情数据加载器。
 *
 *   loadPage(page)
 *       → page == presenter.firstPage → loadRoomInfo（房间信息 → 麦上用户 → 其他用户）
 *       → 否则                   → loadUserPage(page)
 *       → presenter.onLoadResult(page, isRefresh, lastPage, failure, msg)
 *
 * Adapter 是 [MultiTypeAdapter]，数据按类型写入：
 *   0 房间信息，1 麦上用户，2 其他用户数量，3 其他用户。
 */
class RoomDetailLoader(
    val presenter: ListPresenter<BeanDetailItemWrapper, RoomDetailView>,
    var view: RoomDetailView?,
    var userMap: HashMap<String, BeanDetailItemWrapper>
) {

    fun loadPage(roomId: Int, page: Int, pageSize: Int) {
        // When page equals presenter.firstPage, the whole screen is rebuilt through three chained
        // requests (room info, seat users, other users); any other page only appends other users.
        if (page == presenter.firstPage) {
            loadRoomInfo(roomId, page, pageSize)
        } else {
            loadUserPage(roomId, page, pageSize)
        }
    }

    // ===== 非首页：追加其他用户 =====================================================
    private fun loadUserPage(roomId: Int, page: Int, pageSize: Int) {
        // The offset is page * pageSize, so page 2 with pageSize 20 asks the server for users
        // starting at 40.
        val call = ApiFactory.create(RoomApi::class.java)
            .getOtherUserList(roomId, page * pageSize, pageSize)
        // As with every request here, the call is handed to the presenter before it is enqueued.
        presenter.trackCall(call)

        call.enqueue(object : HttpCallback<DataPageInfoWrapper<BeanDetailUser>?>(true, true) {

            override fun onSuccess(wrapper: DataPageInfoWrapper<BeanDetailUser>?) {
                // Callbacks can arrive after the screen is gone, and this early return keeps them
                // from touching the view or reporting to the presenter.
                if (isViewDetached()) return

                val adapter = view?.getAdapter()
                // If the adapter is not a MultiTypeAdapter, no rows are added and userMap is not
                // updated, but onLoadResult below still runs, so paging still moves on.
                if (adapter is MultiTypeAdapter<*>) {
                    val newItems = ArrayList<BeanDetailItemWrapper>()
                    val userList = wrapper?.pageInfo?.list
                    if (userList != null) {
                        for (user in userList) {
                            val uid = user.memberUid
                            // Users without a memberUid are skipped because they cannot be keyed
                            // in userMap; a repeated uid replaces the earlier map entry.
                            if (uid != null) {
                                val item = BeanDetailItemWrapper.ofOtherUser(user)
                                newItems.add(item)
                                userMap[uid] = item
                            }
                        }
                    }
                    if (!newItems.isEmpty()) {
                        @Suppress("UNCHECKED_CAST")
                        val ma = adapter as MultiTypeAdapter<BeanDetailItemWrapper>
                        // 类型 2 保存其他用户数量
                        val typeInfo = ma.getTypeItems(TYPE_OTHER_TITLE)
                        // The title item keeps a running total. If the first page gave 20 users
                        // and this page gives 15, its otherCount becomes 35. With no title yet,
                        // one is created holding just this page's size.
                        if (typeInfo.isEmpty()) {
                            ma.setItemsOfType(TYPE_OTHER_TITLE, arrayListOf(BeanDetailItemWrapper.ofOtherTitle(newItems.size)))
                        } else {
                            typeInfo[0].otherCount += newItems.size
                        }
                        ma.addItemsToType(TYPE_OTHER_USER, newItems)
                    }
                }
                // Missing page info is treated as the last page, so no further page is requested.
                val lastPage = wrapper?.pageInfo?.isLastPage ?: true
                presenter.onLoadResult(page, true, lastPage, false, null)
            }

            override fun onError(t: Throwable) {
                if (isViewDetached()) return
                view?.dismissLoading()
                // Failures report page 0 with the second and third flags false. Only onError sets
                // the fourth flag to true, and only onError and onCodeFailure pass errorMessage
                // on.
                presenter.onLoadResult(0, false, false, true, errorMessage)
            }

            override fun onCodeFailure(message: String) {
                if (isViewDetached()) return
                view?.dismissLoading()
                presenter.onLoadResult(0, false, false, false, errorMessage)
            }

            override fun onBodyEmpty() {
                if (isViewDetached()) return
                view?.dismissLoading()
                presenter.onLoadResult(0, false, false, false, null)
            }

            override fun onNetworkError() {
                if (isViewDetached()) return
                view?.dismissLoading()
                presenter.onLoadResult(0, false, false, false, null)
            }
        })
    }

    // ===== 首页：1) 房间信息 2) 麦上用户 3) 其他用户 =====
    /**
     * 依次请求：
     *   1) getRoomInfo → 房间信息
     *   2) getMcUserList → 麦上用户
     *   3) getOtherUserList → 其他用户
     * 任一请求失败时以已有数据继续下一步。
     */
    private fun loadRoomInfo(roomId: Int, page: Int, pageSize: Int) {
        val call = ApiFactory.create(RoomApi::class.java)
            .getRoomInfo(roomId)
        presenter.trackCall(call)

        call.enqueue(object : HttpCallback<BeanDetailRoomInfo?>(true, false) {
            override fun onSuccess(info: BeanDetailRoomInfo?) {
                if (isViewDetached()) return
                // A null body falls back to resolveCurrentItem, so the header can still come from
                // the cached room info or the existing first row.
                val current = if (info != null) {
                    BeanDetailItemWrapper.ofRoomInfo(info)
                } else {
                    resolveCurrentItem()
                }
                // 缓存房间信息到 RoomManager
                if (RoomManager.eventHandler.roomInfo == null && info != null) {
                    val cacheInfo = TRTCVoiceRoomDef.RoomInfo()
                    cacheInfo.roomId = info.roomId
                    cacheInfo.roomName = info.title
                    cacheInfo.ownerId = info.memberUid
                    RoomManager.eventHandler.roomInfo = cacheInfo
                }
                loadSeatUsers(roomId, page, pageSize, current)
            }

            // A failed room-info request does not stop the chain. The header comes from
            // resolveCurrentItem and may be null, and applySeatInfo then leaves the existing
            // type-0 row as it is.
            override fun onError(t: Throwable) {
                if (isViewDetached()) return
                loadSeatUsers(roomId, page, pageSize, resolveCurrentItem())
            }

            override fun onCodeFailure(message: String) {
                if (isViewDetached()) return
                loadSeatUsers(roomId, page, pageSize, resolveCurrentItem())
            }

            override fun onBodyEmpty() {
                if (isViewDetached()) return
                loadSeatUsers(roomId, page, pageSize, resolveCurrentItem())
            }

            override fun onNetworkError() {
                if (isViewDetached()) return
                loadSeatUsers(roomId, page, pageSize, resolveCurrentItem())
            }
        })
    }

    /** 首页：拉取当前麦上用户列表，失败时以 null 继续 */
    private fun loadSeatUsers(
        roomId: Int, page: Int, pageSize: Int,
        current: BeanDetailItemWrapper?
    ) {
        val call = ApiFactory.create(RoomApi::class.java)
            .getMcUserList(roomId)
        presenter.trackCall(call)

        call.enqueue(object : HttpCallback<ArrayList<BeanDetailUser>?>(true, true) {
            // Null or empty data gives an empty list, and failures pass null. applySeatInfo treats
            // both the same way and clears the seat-user section.
            override fun onSuccess(data: ArrayList<BeanDetailUser>?) {
                if (isViewDetached()) return
                val list = ArrayList<BeanDetailItemWrapper>()
                if (data != null && !data.isEmpty()) {
                    for (user in data) {
                        // Seat users without a memberUid are dropped from both the list and
                        // userMap.
                        val uid = user.memberUid ?: continue
                        val item = BeanDetailItemWrapper.ofAnchorUser(user)
                        list.add(item)
                        userMap[uid] = item
                    }
                }
                loadAndApplyPage(roomId, page, pageSize, current, list)
            }

            override fun onError(t: Throwable) {
                if (isViewDetached()) return
                loadAndApplyPage(roomId, page, pageSize, current, null)
            }

            override fun onCodeFailure(message: String) {
                if (isViewDetached()) return
                loadAndApplyPage(roomId, page, pageSize, current, null)
            }

            override fun onBodyEmpty() {
                if (isViewDetached()) return
                loadAndApplyPage(roomId, page, pageSize, current, null)
            }

            override fun onNetworkError() {
                if (isViewDetached()) return
                loadAndApplyPage(roomId, page, pageSize, current, null)
            }
        })
    }

    /** 加载第一页其他用户并写入类型 0/1/2/3 */
    private fun loadAndApplyPage(
        roomId: Int, page: Int, pageSize: Int,
        current: BeanDetailItemWrapper?,
        currentUsers: ArrayList<BeanDetailItemWrapper>?
    ) {
        val call = ApiFactory.create(RoomApi::class.java)
            .getOtherUserList(roomId, page * pageSize, pageSize)
        presenter.trackCall(call)

        call.enqueue(object : HttpCallback<DataPageInfoWrapper<BeanDetailUser>?>(true, true) {

            // On success, all four sections are rewritten before the presenter is told, so the
            // adapter already holds the new rows when onLoadResult runs.
            override fun onSuccess(wrapper: DataPageInfoWrapper<BeanDetailUser>?) {
                if (isViewDetached()) return

                val audienceItems = ArrayList<BeanDetailItemWrapper>()
                val userList = wrapper?.pageInfo?.list
                if (userList != null) {
                    for (user in userList) {
                        // These items go into userMap under the same keys as seat users. A user
                        // present in both lists ends up mapped to the other-user item.
                        val uid = user.memberUid ?: continue
                        val item = BeanDetailItemWrapper.ofOtherUser(user)
                        audienceItems.add(item)
                        userMap[uid] = item
                    }
                }

                applySeatInfo(current, currentUsers, audienceItems)

                val lastPage = wrapper?.pageInfo?.isLastPage ?: true
                presenter.onLoadResult(page, true, lastPage, false, null)
            }

            override fun onError(t: Throwable) {
                if (isViewDetached()) return
                view?.dismissLoading()
                // On failure, the header and seat users gathered earlier are still written and the
                // other-user section is cleared. The failure is reported with this page number,
                // not with 0 as loadUserPage does.
                applySeatInfo(current, currentUsers, null)
                presenter.onLoadResult(page, false, false, true, errorMessage)
            }

            override fun onCodeFailure(message: String) {
                if (isViewDetached()) return
                view?.dismissLoading()
                applySeatInfo(current, currentUsers, null)
                presenter.onLoadResult(page, false, false, false, errorMessage)
            }

            override fun onBodyEmpty() {
                if (isViewDetached()) return
                view?.dismissLoading()
                applySeatInfo(current, currentUsers, null)
                presenter.onLoadResult(page, false, false, false, null)
            }

            override fun onNetworkError() {
                if (isViewDetached()) return
                view?.dismissLoading()
                applySeatInfo(current, currentUsers, null)
                presenter.onLoadResult(page, false, false, false, null)
            }
        })
    }

    /**
     * 把数据写进 [view] 的 [MultiTypeAdapter] 对应类型：
     *
     *   - 类型 0  当前房间（1 条）       ← [current]
     *   - 类型 1  麦上用户
     *   - 类型 2  其他用户数量
     *   - 类型 3  其他用户列表
     *
     * 麦位信息（seatIndex / seatMute / seatClosed）写进 item.user。
     */
    private fun applySeatInfo(
        current: BeanDetailItemWrapper?,
        currentUsers: ArrayList<BeanDetailItemWrapper>?,
        audienceItems: ArrayList<BeanDetailItemWrapper>?
    ) {
        // Without a view or a multi-type adapter, nothing is written and no EventSeatChange is
        // posted.
        val v = view ?: return
        val adapter = v.getAdapter() ?: return
        if (adapter !is MultiTypeAdapter<*>) return

        @Suppress("UNCHECKED_CAST")
        val ma = adapter as MultiTypeAdapter<BeanDetailItemWrapper>

        // 类型 0 当前房间
        if (current != null) {
            // A null current keeps the existing type-0 row rather than clearing it.
            ma.setItemsOfType(TYPE_TITLE_NOTICE, arrayListOf(current))
        }

        // 类型 1 麦上用户
        if (currentUsers != null && !currentUsers.isEmpty()) {
            // Seat state comes from RoomManager.eventHandler, and a user's position in seatList
            // becomes seatIndex.
            val seats = RoomManager.eventHandler.seatList
            val mutes = RoomManager.eventHandler.userAudioStates
            for (item in currentUsers) {
                val u = item.user ?: continue
                val uid = u.memberUid ?: continue
                // 麦位列表：写入 seatIndex / seatMute / seatClosed
                if (seats != null && !seats.isEmpty()) {
                    // For example, if seats[2].userId equals the user's uid, seatIndex becomes 2,
                    // seatMute copies that seat's mute, and seatClosed is set from status == 2.
                    // The break means the first matching seat wins; a user found in no seat keeps
                    // the seat fields they already had.
                    for (si in 0 until seats.size) {
                        val ws = seats[si] ?: continue
                        val seatUid = ws.userId
                        if (seatUid != null && uid == seatUid) {
                            u.seatIndex = si
                            u.seatMute = ws.mute
                            u.seatClosed = (ws.status == 2)
                            break
                        }
                    }
                }
                // 用户级静麦
                val muted = mutes[uid]
                if (muted != null && muted) {
                    u.seatMute = true
                }
            }
            ma.setItemsOfType(TYPE_ANCHOR_USER, currentUsers)
        } else {
            ma.setItemsOfType(TYPE_ANCHOR_USER, ArrayList<BeanDetailItemWrapper>())
        }

        // 类型 2 其他用户数量 + 类型 3 其他用户
        if (audienceItems != null && !audienceItems.isEmpty()) {
            // The count is this page's size only, and it replaces any running total built up by
            // earlier appends.
            val infoItem = BeanDetailItemWrapper.ofOtherTitle(audienceItems.size)
            ma.setItemsOfType(TYPE_OTHER_TITLE, arrayListOf(infoItem))
            ma.setItemsOfType(TYPE_OTHER_USER, audienceItems)
        } else {
            // 无其他用户：清空类型 2/3
            ma.setItemsOfType(TYPE_OTHER_TITLE, ArrayList<BeanDetailItemWrapper>())
            ma.setItemsOfType(TYPE_OTHER_USER, ArrayList<BeanDetailItemWrapper>())
        }

        // The event is posted after every full rewrite, including when all sections were emptied.
        EventBus.getDefault().post(EventSeatChange.create(3, null))
    }

    /**
     * 生成顶部房间信息项：优先用 RoomManager 缓存的房间信息，
     * 否则取 Adapter 首项（仅当其为空或为房间信息项）。
     */
    fun resolveCurrentItem(): BeanDetailItemWrapper? {
        val info = RoomManager.eventHandler.roomInfo
        val v = view
        val adapter = v?.getAdapter()
        // Cached room info wins over the adapter. needRequest false maps to roomType 1 and true
        // maps to 0, roomName becomes title, and ownerId becomes memberUid.
        if (info != null) {
            val r = BeanDetailRoomInfo()
            r.roomType = if (!info.needRequest) 1 else 0
            r.memberUid = info.ownerId
            r.roomId = info.roomId
            r.title = info.roomName
            return BeanDetailItemWrapper.ofRoomInfo(r)
        } else if (adapter != null && adapter.getItemCount() > 0) {
            val existing = adapter.getItem(0)
            // The first adapter row is reused only when it is null or a type-0 item; any other
            // first row yields null.
            if (existing == null || existing.type == TYPE_TITLE_NOTICE) return existing
        }
        return null
    }

    private fun isViewDetached(): Boolean {
        // The view is read once into a local, so the null check and the isActive read use the same
        // instance.
        val v = view
        return v == null || !v.isActive
    }
}
