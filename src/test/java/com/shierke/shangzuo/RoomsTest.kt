/*
 * Drives the app's voice-room screens end to end under Robolectric. Each test signs users in,
 * creates or joins rooms through RoomApi, and drives other users' SDK instances directly, then
 * checks that the screens, RoomManager state and the server's answers agree. device() gives each
 * extra user a separate, logged-in SDK instance whose delegate calls are recorded as strings.
 * othersRoom() and join() mirror another user's app by pairing a server call with the matching SDK
 * call under asUser(), and enterFromInvitation() starts the app's own entry path. Order matters:
 * device() runs before the app takes the shared SDK instance, and the session is swapped around
 * every server call meant to come from someone else.
 */
package com.shierke.shangzuo

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.base.User
import com.dorvivia.base.UserSession
import com.dorvivia.base.adapter.MultiTypeAdapter
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.main.AccountApi
import com.dorvivia.main.RoomApi
import com.dorvivia.main.bean.BeanDetailItemWrapper
import com.dorvivia.main.bean.BeanInviteFriendInfo
import com.dorvivia.main.bean.BeanInviteUserInfo
import com.dorvivia.main.dialog.RemindDialog
import com.dorvivia.main.room.HeartbeatManager
import com.dorvivia.main.room.apply.apply.ApplyMcActivity
import com.dorvivia.main.room.apply.list.ApplyUserListFragment
import com.dorvivia.main.room.create.CreateRoomActivity
import com.dorvivia.main.room.detail.RoomDetailView
import com.dorvivia.main.room.detail.action.dialog.OwnerAnchorActionDialog
import com.dorvivia.main.room.detail.action.dialog.OwnerUserActionDialog
import com.dorvivia.main.room.detail.manager.RoomDetailManagerActivity
import com.dorvivia.main.room.detail.user.RoomDetailUserActivity
import com.dorvivia.main.room.invitation.friend.InviteFriendDialog
import com.dorvivia.main.room.invitation.invitation.mic.InvitationApplyMcActivity
import com.dorvivia.main.room.invitation.invitation.room.InvitationEnterRoomActivity
import com.dorvivia.main.room.manager.RoomManager
import com.dorvivia.main.room.member.UserInfoFragment
import com.dorvivia.main.room.modify.title.RoomTitleModifyActivity
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoom
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomCallback
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDef
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDelegate
import java.lang.reflect.Proxy
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Voice rooms against the stub backend and the voice-room SDK stand-in, as the app joins them. */
@RunWith(RobolectricTestRunner::class)
class RoomsTest {
    /**
     * Read through a getter on every use because Robolectric builds a fresh application for each
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = Backend.server
    /**
     * A getter, so ApiFactory is asked for the API at each use rather than once when the test
     * class is built.
     */
    private val rooms get() = ApiFactory.create(RoomApi::class.java)

    /**
     * resetRooms runs before every test. Each test also signs in phone numbers no other test uses,
     * so users never collide across tests.
     */
    @Before
    fun setUp() = resetRooms()

    /** Launches the screen [intent] names, checking it is a [type]. */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent): T {
        // Fails at once if the app started a different screen than expected. The !! also fails
        // when the intent names no explicit component.
        assertEquals(type.name, intent.component!!.className)
        // setup() runs create, start, resume and visible, so the screen's views exist and its
        // first loads have begun when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The grid's rows of [type]. */
    private fun grid(screen: Activity, type: Int): List<BeanDetailItemWrapper> =
        ((screen as RoomDetailView).getAdapter() as MultiTypeAdapter<BeanDetailItemWrapper>).getTypeItems(type)

    /** The create screen, as home's create button opens it, up to the owner's screen. */
    private fun createRoom(title: String): RoomDetailManagerActivity {
        val create = Robolectric.buildActivity(CreateRoomActivity::class.java).setup().get()
        create.findViewById<EditText>(R.id.et_create_room).setText(title)
        // The click must start the owner's screen. nextScreen yields that intent, and launch
        // checks that it names RoomDetailManagerActivity before building it.
        create.findViewById<View>(R.id.btn_create_room).performClick()
        return launch(RoomDetailManagerActivity::class.java, nextScreen())
    }

    /** Waits for one SDK call's answer and returns its code. */
    private fun sdk(call: (TRTCVoiceRoomCallback.ActionCallback) -> Unit): Int {
        // Stays null until the callback runs. Polling it with idleUntil covers a callback that
        // fires at once as well as one posted to the main looper later.
        var code: Int? = null
        call(TRTCVoiceRoomCallback.ActionCallback { c, _ -> code = c })
        idleUntil { code != null }
        // Returns whatever code came back, not only success. Callers that need success assert 0
        // themselves.
        return code!!
    }

    /** Another user's device, signed in to the SDK before the app takes the shared instance; [heard] gets its events. */
    private fun device(user: User, heard: MutableList<String> = ArrayList()): TRTCVoiceRoom {
        // Empties the shared slot so the next sharedInstance call builds a new object.
        TRTCVoiceRoom.destroySharedInstance()
        // Keeps the new object but empties the shared slot again at once, so the app's later
        // sharedInstance call does not get this test-owned device.
        val device = TRTCVoiceRoom.sharedInstance(app).also { TRTCVoiceRoom.destroySharedInstance() }
        // A dynamic proxy implements every delegate method. Each call is recorded as the method
        // name, a space, then the arguments joined by ", ", and returns null. For example,
        // onInviteeAccepted with arguments id1 and u2 is recorded as "onInviteeAccepted id1, u2".
        // A call with no arguments is recorded as the name followed by "null".
        device.setDelegate(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TRTCVoiceRoomDelegate::class.java)) { _, m, a ->
            heard.add(m.name + " " + a?.joinToString()); null } as TRTCVoiceRoomDelegate)
        // Login is awaited before the device is returned, so callers can create, enter or sit on
        // it straight away.
        sdk { device.login(0, user.uid, "sig", it) }
        return device
    }

    /**
     * Runs block with user saved as the session and restores the previous user in finally. A
     * throwing block or failed assertion therefore never leaves later steps signed in as the wrong
     * person, and nested calls unwind in reverse order.
     */
    private fun <T> asUser(user: User, block: () -> T): T {
        val me = UserSession.getUser()
        UserSession.save(user)
        return try { block() } finally { UserSession.save(me) }
    }

    /**
     * Builds a map from the pairs and turns it into a request body. A repeated key keeps only its
     * last value, as mapOf does.
     */
    private fun body(vararg params: Pair<String, Any>) = RequestBodies.toRequestBody(mapOf(*params))

    /** Another user's room, made on the server and in the SDK as that user's device would. */
    private fun othersRoom(owner: User, device: TRTCVoiceRoom = device(owner), close: Boolean = false): Int = asUser(owner) {
        // The server assigns the room id, and the SDK room below is created with that same id so
        // both sides name the room alike.
        val roomId = rooms.createRoom(body("roomType" to 1, "title" to "别人的房间")).execute().body()!!.result!!.roomId
        sdk { device.createRoom(roomId, TRTCVoiceRoomDef.RoomParam().apply { roomName = "别人的房间"; seatCount = 8 }, it) }
        // The owner takes seat 0, the seat the creation test expects the owner to hold in
        // RoomManager's seat list.
        sdk { device.enterSeat(0, it) }
        // With close set, the room still exists in the SDK with its owner seated but is closed on
        // the server. This is the case the deleted-room test enters.
        if (close) rooms.closeRoom().execute()
        roomId
    }

    /** [user] joins the room on the server and in the SDK, as their own app would. */
    private fun join(user: User, device: TRTCVoiceRoom, roomId: Int) {
        // Server first, then SDK, the same order othersRoom uses. Only the server call needs the
        // session swap, because the device carries its own login.
        asUser(user) { rooms.joinRoom(roomId).execute() }
        sdk { device.enterRoom(roomId, it) }
    }

    /**
     * The JSON data sent with an ENTER_SEAT invitation. Gson writes it without spaces, which keeps
     * the ", " split of recorded delegate lines intact for the fields before it.
     */
    private fun seatJson(user: User, roomId: Int) =
        Gson().toJson(mapOf("memberUid" to user.uid, "roomName" to "房间", "nickname" to "昵称", "roomId" to roomId))

    /** A push invitation's popup, confirmed: the room is entered through EnterRoomFlow. */
    private fun enterFromInvitation(roomId: Int) {
        // The popup reads these four extras. The inviter id and name are fixed values that no
        // assertion reads.
        val intent = Intent(app, InvitationEnterRoomActivity::class.java).putExtra("key_room_id", roomId)
            .putExtra("key_room_name", "别人的房间").putExtra("key_invitation_user_id", "x").putExtra("key_invitation_user_name", "x")
        val popup = Robolectric.buildActivity(InvitationEnterRoomActivity::class.java, intent).setup().get()
        // Confirming starts the app's entry flow. Depending on the room, it ends in a started
        // screen, a dialog or a toast, which each test checks.
        popup.findViewById<View>(R.id.btn_invitation_confirm).performClick()
    }

    @Test
    fun creatingARoomSeatsTheOwnerAndKeepsTheRoomOnTheServer() {
        // signIn makes this user current and returns it. Its uid is compared below with the SDK
        // seat, the grid and the server.
        val me = signIn("13600000001")
        val screen = createRoom("周五夜聊")
        // Both the room-info row and the seat rows must have loaded before either is read.
        idleUntil { grid(screen, 1).isNotEmpty() && grid(screen, 0).isNotEmpty() }

        assertEquals(me.uid, RoomManager.eventHandler.seatList!![0].userId)
        assertTrue(RoomManager.isLoggedInAs(me.uid))
        assertEquals(me.uid, grid(screen, 1)[0].user!!.memberUid)
        // The owner's screen carries the server's room id in the key_room_id extra. 0 would mean
        // the extra is absent.
        val roomId = screen.intent.getIntExtra("key_room_id", 0)
        val info = rooms.getRoomInfo(roomId).execute().body()!!.result!!
        assertEquals("周五夜聊" to me.uid, info.title to info.memberUid)
        // Registration on EventBus is what the closing test checks to see the heartbeat stopped.
        // Here it must be running while the room is open.
        assertTrue(EventBus.getDefault().isRegistered(HeartbeatManager))
    }

    @Test
    fun editingTheTitleReachesTheServerAndTheOwnerScreen() {
        signIn("13600000002")
        val screen = createRoom("旧标题")
        val roomId = screen.intent.getIntExtra("key_room_id", 0)
        // Opened directly with the room id rather than through the owner's screen, which stays
        // open to be checked afterwards.
        val edit = Robolectric.buildActivity(RoomTitleModifyActivity::class.java,
            Intent(app, RoomTitleModifyActivity::class.java).putExtra("key_room_id", roomId)).setup().get()
        edit.findViewById<EditText>(R.id.et_room_title_modify).setText("新标题")
        edit.findViewById<View>(R.id.btn_room_title_modify_save).performClick()
        // The edit screen finishes after saving, so once it is finishing, both the server and the
        // owner's screen can be checked.
        idleUntil { edit.isFinishing }

        assertEquals("新标题", rooms.getRoomInfo(roomId).execute().body()!!.result!!.title)
        // The owner's screen, still open, shows the new title without being refreshed by the test.
        assertEquals("新标题", grid(screen, 0)[0].roomInfo!!.title)
        // share sends the new name, through the chooser a device has
        val chooser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Chooser" } }
        // Gives the package manager an activity for ACTION_CHOOSER intents, so the share button's
        // chooser can be started and read back with nextScreen.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CHOOSER), chooser)
        screen.findViewById<View>(R.id.iv_room_detail_share).performClick()
        // The chooser wraps the real share intent in EXTRA_INTENT, and its EXTRA_TEXT holds the
        // message.
        val shared = nextScreen().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text doubles as the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(shared, shared.startsWith("快来加入房间“新标题”"))
    }

    @Test
    fun closingTheRoomReachesTheServerAndStopsTheHeartbeat() {
        signIn("13600000003")
        val screen = createRoom("要关的房间")
        screen.findViewById<View>(R.id.btn_close_admin).performClick()
        // The owner's screen finishes only after closing has gone through.
        idleUntil { screen.isFinishing }

        val roomId = screen.intent.getIntExtra("key_room_id", 0)
        // The server keeps the closed room and flags it deleted, so getRoomInfo still answers for
        // it.
        assertTrue(rooms.getRoomInfo(roomId).execute().body()!!.result!!.deleted)
        assertFalse(EventBus.getDefault().isRegistered(HeartbeatManager))
        // RoomManager drops its room info once the room is closed.
        assertEquals(null, RoomManager.eventHandler.roomInfo)
    }

    @Test
    fun enteringAnotherUsersRoomOpensTheAudienceScreenAndLeavingReachesTheServer() {
        // The other user's room is built first. The second signIn then makes the audience user
        // current for the rest of the test.
        val roomId = othersRoom(signIn("13600000004"))
        val me = signIn("13600000005")
        enterFromInvitation(roomId)
        val screen = launch(RoomDetailUserActivity::class.java, nextScreen())
        // Re-queries the server on every call, reading the first page of up to ten members other
        // than the owner.
        fun others() = rooms.getOtherUserList(roomId, 0, 10).execute().body()!!.result!!.pageInfo!!.list!!.map { it.memberUid }
        assertEquals(listOf(me.uid), others())
        idleUntil { grid(screen, 1).isNotEmpty() }
        assertEquals(roomId, RoomManager.eventHandler.roomInfo!!.roomId)

        screen.findViewById<View>(R.id.btn_leave_user).performClick()
        // Waits for both the finished screen and the server dropping the member, since they may
        // complete in either order.
        idleUntil { screen.isFinishing && others().isEmpty() }
        assertTrue(screen.isFinishing)
        assertEquals(emptyList<String>(), others())
    }

    @Test
    fun aDeletedRoomShowsTheNoticeAndIsNotEntered() {
        // The room is closed on the server before anyone tries to enter it.
        val roomId = othersRoom(signIn("13600000006"), close = true)
        signIn("13600000007")
        enterFromInvitation(roomId)
        // A closed room must answer entry with a RemindDialog rather than a screen.
        idleUntil { ShadowDialog.getLatestDialog() is RemindDialog }

        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Entry started no activity at all.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertEquals(null, RoomManager.eventHandler.roomInfo)
    }

    @Test
    fun applyingForTheMicReachesTheOwnerAndTheirAcceptSeatsTheApplicant() {
        val owner = signIn("13600000011")
        val heard = ArrayList<String>()
        // The owner's device records its delegate calls in heard, so the test can see the
        // invitation the app sends.
        val ownerDevice = device(owner, heard)
        val roomId = othersRoom(owner, ownerDevice)
        val me = signIn("13600000012")
        enterFromInvitation(roomId)
        val screen = launch(RoomDetailUserActivity::class.java, nextScreen())
        idleUntil { grid(screen, 1).isNotEmpty() }
        screen.findViewById<View>(R.id.iv_apply_user).performClick()
        // The apply button must send an SDK invitation that reaches the owner's device as
        // onReceiveNewInvitation.
        idleUntil { heard.any { it.startsWith("onReceiveNewInvitation") } }

        // Splitting on " " and ", " gives the name, the invitation id, the inviter uid and the
        // command, followed by the data. For example, "onReceiveNewInvitation id1, u2, ENTER_SEAT,
        // {...}" gives [onReceiveNewInvitation, id1, u2, ENTER_SEAT, ...].
        val invitation = heard.first { it.startsWith("onReceiveNewInvitation") }.split(" ", ", ")
        assertEquals(listOf(me.uid, "ENTER_SEAT"), invitation.subList(2, 4))
        val applied = asUser(owner) { rooms.getApplyMcList(body("roomId" to roomId, "limit" to 10, "offset" to 0)).execute() }
        // The application on the server must carry the same invitation id that the SDK handed out.
        assertEquals(invitation[1], applied.body()!!.result!!.pageInfo!!.list!![0].invitationId)

        // The owner accepts in the SDK only. Taking the seat must then follow from the app
        // reacting to that acceptance.
        assertEquals(0, sdk { ownerDevice.acceptInvitation(invitation[1], it) })
        idleUntil { RoomManager.eventHandler.seatList!!.any { it.userId == me.uid } }
        // The microphone button is expected to become visible once the user sits on a seat.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.iv_microphone_user).visibility)
    }

    @Test
    fun theOwnerSeesAnApplicationInPopupAndListAndAcceptingSeatsTheApplicant() {
        val applicant = signIn("13600000013")
        val heard = ArrayList<String>()
        // The applicant's device is created before the owner's app takes the shared instance.
        val device = device(applicant, heard)
        signIn("13600000014")
        val screen = createRoom("等人上麦")
        val roomId = screen.intent.getIntExtra("key_room_id", 0)
        join(applicant, device, roomId)
        // sendInvitation returns the invitation id directly, without waiting. The invitee is the
        // current session user, the owner, whom signIn just made current.
        val id = device.sendInvitation("ENTER_SEAT", UserSession.getUser().uid, seatJson(applicant, roomId), null)
        asUser(applicant) { rooms.applyMc(body("roomId" to roomId, "invitationId" to id)).execute() }
        // The incoming application makes the owner's app start ApplyMcActivity.
        assertEquals(ApplyMcActivity::class.java.name, nextScreen().component!!.className)

        screen.findViewById<View>(R.id.iv_apply_list_admin).performClick()
        idleUntil { screen.supportFragmentManager.findFragmentByTag("ApplyUserList") != null }
        val sheet = screen.supportFragmentManager.findFragmentByTag("ApplyUserList") as ApplyUserListFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rv_apply_user_list)
        // Waits for exactly one row and for it to be laid out, since the view holder is null until
        // layout.
        idleUntil { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.tv_apply_user_list_invite))
        val row = sheet.getAdapter()!!.getItem(0) as BeanInviteUserInfo
        // The row object is the adapter's own item, so polling its status sees the change the
        // accept makes.
        idleUntil { row.status == 1 }

        // The accept must also reach the applicant's SDK under the same invitation id.
        assertTrue(heard.any { it.startsWith("onInviteeAccepted $id") })
        val seated = rooms.getMcUserList(roomId).execute().body()!!.result!!.map { it.memberUid }
        assertTrue(applicant.uid in seated)
    }

    @Test
    fun anOwnersInvitationOpensThePopupAndConfirmingTakesTheSeat() {
        val owner = signIn("13600000015")
        val heard = ArrayList<String>()
        val ownerDevice = device(owner, heard)
        val roomId = othersRoom(owner, ownerDevice)
        val me = signIn("13600000016")
        enterFromInvitation(roomId)
        launch(RoomDetailUserActivity::class.java, nextScreen())
        asUser(owner) { rooms.inviteMc(body("memberUid" to me.uid, "roomId" to roomId)).execute() }
        val id = ownerDevice.sendInvitation("ENTER_SEAT", me.uid, seatJson(owner, roomId), null)
        // The SDK invitation must make the app start InvitationApplyMcActivity for the invitee.
        val popup = launch(InvitationApplyMcActivity::class.java, nextScreen())
        popup.findViewById<View>(R.id.btn_invitation_confirm).performClick()
        idleUntil { popup.isFinishing }

        // The owner's device records the acceptance, with the invitation id followed by the
        // invitee's uid.
        assertTrue(heard.any { it.startsWith("onInviteeAccepted $id, ${me.uid}") })
        assertTrue(me.uid in rooms.getMcUserList(roomId).execute().body()!!.result!!.map { it.memberUid })
    }

    @Test
    fun anInvitedFriendIsMarkedInvited() {
        val friend = signIn("13600000017")
        signIn("13600000018")
        // Following the friend beforehand gives the invite sheet exactly the one row awaited
        // below.
        ApiFactory.create(AccountApi::class.java).addFollow(friend.uid).execute()
        val screen = createRoom("来玩")
        screen.findViewById<View>(R.id.iv_invite_friends_admin).performClick()
        idleUntil { screen.supportFragmentManager.findFragmentByTag("InviteFriends") != null }
        val sheet = screen.supportFragmentManager.findFragmentByTag("InviteFriends") as InviteFriendDialog
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rv_friends)
        idleUntil { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        val row = sheet.getAdapter()!!.getItem(0) as BeanInviteFriendInfo
        // The friend starts out not invited.
        assertEquals(friend.uid to false, row.memberUid to row.isInvited)
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.iv_friends_status))

        idleUntil { row.isInvited }
        assertTrue(row.isInvited)
    }

    @Test
    fun theOwnerKicksASeatedMemberOffTheSeat() {
        val guest = signIn("13600000019")
        val device = device(guest)
        signIn("13600000020")
        val screen = createRoom("抱下麦")
        val roomId = screen.intent.getIntExtra("key_room_id", 0)
        join(guest, device, roomId)
        // The guest is placed on the server's seat list by an application that the owner, the
        // current user, approves with status 1. The guest then takes seat 1 in the SDK.
        asUser(guest) { rooms.applyMc(body("roomId" to roomId, "invitationId" to "x")).execute() }
        rooms.updateApplyMc(body("memberUid" to guest.uid, "roomId" to roomId, "status" to 1)).execute()
        assertEquals(0, sdk { device.enterSeat(1, it) })
        val list = screen.findViewById<RecyclerView>(R.id.rv_room_detail)
        // Position 2 is the guest's seat: position 0 holds the room info and position 1 the
        // owner's seat.
        idleUntil { grid(screen, 1).size == 2 && list.findViewHolderForAdapterPosition(2) != null }

        // A long press on an occupied seat opens the owner's action sheet for that seat.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performLongClick()
        idleUntil { screen.supportFragmentManager.findFragmentByTag("OwnerAnchorActionFragment") != null }
        val sheet = screen.supportFragmentManager.findFragmentByTag("OwnerAnchorActionFragment") as OwnerAnchorActionDialog
        tap(sheet.requireView().findViewById(R.id.tv_kick_seat))
        // An emptied seat keeps its entry in the seat list but with an empty userId.
        idleUntil { RoomManager.eventHandler.seatList!![1].userId.isEmpty() }

        assertFalse(guest.uid in rooms.getMcUserList(roomId).execute().body()!!.result!!.map { it.memberUid })
        // Only the owner's seat row remains in the grid.
        assertEquals(1, grid(screen, 1).size)
    }

    /** The owner's screen with [guest] in the room, not seated, shown among the other members. */
    private fun roomWithGuest(guest: User, device: TRTCVoiceRoom, owner: String): Pair<RoomDetailManagerActivity, View> {
        // The owner signs in last, so the session is theirs when the screen is created.
        signIn(owner)
        val screen = createRoom("有客人")
        idleUntil { grid(screen, 1).isNotEmpty() }
        join(guest, device, screen.intent.getIntExtra("key_room_id", 0))
        val list = screen.findViewById<RecyclerView>(R.id.rv_room_detail)
        // Position 3 follows the room info, the owner's seat and the count row, so it is the
        // unseated guest's member row.
        idleUntil { grid(screen, 3).size == 1 && list.findViewHolderForAdapterPosition(3) != null }
        return screen to list.findViewHolderForAdapterPosition(3)!!.itemView
    }

    @Test
    fun aTappedMemberShowsTheirCardAndCanBeFollowed() {
        val guest = signIn("13600000021")
        val (screen, row) = roomWithGuest(guest, device(guest), "13600000022")
        tap(row)
        idleUntil { screen.supportFragmentManager.findFragmentByTag("RoomUserInfoFragment") != null }
        val card = (screen.supportFragmentManager.findFragmentByTag("RoomUserInfoFragment") as UserInfoFragment).requireView()
        val follow = card.findViewById<TextView>(R.id.tv_room_user_info_follow_add)
        // Waits for the card's own load, so that the follow below is measured against a count of
        // 0.
        idleUntil { card.findViewById<TextView>(R.id.tv_room_user_info_fans_count).text == "0" }
        tap(follow)
        // The follow button's text changes to the "already followed" string once the follow has
        // gone through.
        idleUntil { follow.text == app.getString(R.string.profile_info_follow_already) }

        assertEquals("1", card.findViewById<TextView>(R.id.tv_room_user_info_fans_count).text)
        // The server now reports the guest as followed.
        assertTrue(ApiFactory.create(AccountApi::class.java).getUserInfo(guest.uid).execute().body()!!.result!!.followedFlag)
    }

    @Test
    fun theOwnerInvitesAMemberToASeat() {
        val guest = signIn("13600000023")
        val heard = ArrayList<String>()
        val (screen, row) = roomWithGuest(guest, device(guest, heard), "13600000024")
        // A long press on a member row, rather than a seat, opens the owner's user action sheet.
        row.performLongClick()
        idleUntil { screen.supportFragmentManager.findFragmentByTag("OwnerUserActionFragment") != null }
        val sheet = screen.supportFragmentManager.findFragmentByTag("OwnerUserActionFragment") as OwnerUserActionDialog
        tap(sheet.requireView().findViewById(R.id.tv_invite_seat))
        // The invite must reach the guest's device as an SDK invitation.
        idleUntil { heard.any { it.startsWith("onReceiveNewInvitation") } }

        val roomId = screen.intent.getIntExtra("key_room_id", 0)
        // The whole request is repeated inside idleUntil until returnCode is "1000", so an early
        // refusal does not fail the test.
        idleUntil { asUser(guest) { rooms.agreeMc(body("memberUid" to guest.uid, "roomId" to roomId)).execute() }.body()!!.returnCode == "1000" }
        assertTrue(guest.uid in rooms.getMcUserList(roomId).execute().body()!!.result!!.map { it.memberUid })
    }

    @Test
    fun theApplicantListLoadsEachNextPageAndAgainAfterARefresh() {
        val owner = signIn("13600000030")
        val screen = createRoom("排队上麦")
        val roomId = screen.intent.getIntExtra("key_room_id", 0)
        for (i in 10..30) { // twenty-one applicants, two pages and one more
            // Builds the numbers 13600001010 to 13600001030. Each signIn makes that applicant
            // current for its join and application.
            signIn("136000010$i")
            rooms.joinRoom(roomId).execute()
            rooms.applyMc(body("roomId" to roomId, "invitationId" to "x$i")).execute()
        }
        // Restores the owner directly, since signIn left the last applicant current.
        UserSession.save(owner)
        screen.findViewById<View>(R.id.iv_apply_list_admin).performClick()
        idleUntil { screen.supportFragmentManager.findFragmentByTag("ApplyUserList") != null }
        val sheet = (screen.supportFragmentManager.findFragmentByTag("ApplyUserList") as ApplyUserListFragment).requireView()
        val list = sheet.findViewById<RecyclerView>(R.id.rv_apply_user_list)
        val pull = sheet.findViewById<SmartRefreshLayout>(R.id.srl_apply_user_list)
        idleUntil { list.adapter!!.itemCount == 10 }
        // Counts expected after each step: 10 loaded at first, 20 after one more page, 21 after
        // the short last page of one, back to 10 after a refresh, and 20 again after the next
        // load.
        for ((action, rows) in listOf({ pull.autoLoadMore() } to 20, { pull.autoLoadMore() } to 21, { pull.autoRefresh() } to 10, { pull.autoLoadMore() } to 20)) {
            // assertTrue(action()) needs the layout to accept each trigger. Idling the main looper
            // for a second first lets the previous load or refresh settle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertTrue(action())
            idleUntil { list.adapter!!.itemCount == rows }
            assertEquals(rows, list.adapter!!.itemCount)
        }
    }

    @Test
    fun theMemberCountCountsAMemberOnceThroughAReentryAndASeat() {
        val guest = signIn("13600000031")
        val again = device(guest) // the guest's app after a restart
        val other = signIn("13600000032")
        val otherDevice = device(other)
        // A third instance for the same guest enters through roomWithGuest, while again stays
        // outside the room for now.
        val (screen, _) = roomWithGuest(guest, device(guest), "13600000033")
        val roomId = screen.intent.getIntExtra("key_room_id", 0)
        // The count row's otherCount, or null while that row is absent.
        fun count() = grid(screen, 2).singleOrNull()?.otherCount
        join(other, otherDevice, roomId)
        // The guest and other are the two members besides the owner.
        idleUntil { count() == 2 }
        sdk { again.enterRoom(roomId, it) }
        // The bounded wait gives a wrong recount time to appear. The count must stay at 2, because
        // the same uid entering again is still one member.
        idleUntil(1000) { count() != 2 }
        assertEquals(2, count())
        // the guest is seated on the server, the list reloads, then the guest takes the seat
        asUser(guest) { rooms.applyMc(body("roomId" to roomId, "invitationId" to "x")).execute() }
        rooms.updateApplyMc(body("memberUid" to guest.uid, "roomId" to roomId, "status" to 1)).execute()
        screen.onRefresh(screen.findViewById(R.id.srl_room_detail))
        // Once seated on the server and reloaded, the guest moves from members to seats: two seat
        // rows and a count of 1.
        idleUntil { grid(screen, 1).size == 2 && count() == 1 }
        assertEquals(0, sdk { again.enterSeat(1, it) })
        // Taking the seat in the SDK as well must not count the guest a second time.
        idleUntil(1000) { count() != 1 }
        assertEquals(1, count())
    }

    @Test
    fun theOwnerWhoseSeatIsTakenIsNotLetIntoTheirRoom() {
        val guest = signIn("13600000034")
        val device = device(guest)
        signIn("13600000035")
        // The room exists only on the server. The owner's app has not created it in the SDK, so
        // the guest can take seat 0 there first.
        val roomId = rooms.createRoom(body("roomType" to 1, "title" to "被占的麦")).execute().body()!!.result!!.roomId
        join(guest, device, roomId)
        assertEquals(0, sdk { device.enterSeat(0, it) })
        enterFromInvitation(roomId)
        // Entry ends in either a toast or a started screen. Waiting on either one lets the
        // assertions tell which it was.
        idleUntil { ShadowToast.getTextOfLatestToast() != null || shadowOf(app).peekNextStartedActivity() != null }

        assertEquals(app.getString(R.string.main_enter_room_failure), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // A refused entry must not leave the heartbeat running.
        assertFalse(EventBus.getDefault().isRegistered(HeartbeatManager))
    }

    @Test
    fun anotherSeatMutedLeavesMyMicrophoneAsItWas() {
        val owner = signIn("13600000036")
        val ownerDevice = device(owner)
        val roomId = othersRoom(owner, ownerDevice)
        val speaker = signIn("13600000037")
        val speakerDevice = device(speaker)
        join(speaker, speakerDevice, roomId)
        // The speaker takes seat 2 in the SDK first. The server seat is then granted by an
        // application that the owner approves.
        assertEquals(0, sdk { speakerDevice.enterSeat(2, it) })
        asUser(speaker) { rooms.applyMc(body("roomId" to roomId, "invitationId" to "x")).execute() }
        asUser(owner) { rooms.updateApplyMc(body("memberUid" to speaker.uid, "roomId" to roomId, "status" to 1)).execute() }
        signIn("13600000038")
        enterFromInvitation(roomId)
        val screen = launch(RoomDetailUserActivity::class.java, nextScreen())
        // The owner's seat and the speaker's seat are both shown.
        idleUntil { grid(screen, 1).size == 2 }
        // The owner's device mutes seat 2. Only that seat's row should change on the audience
        // screen.
        assertEquals(0, sdk { ownerDevice.muteSeat(2, true, it) })
        idleUntil { grid(screen, 1).any { it.user!!.seatMute } }

        assertTrue(grid(screen, 1).single { it.user!!.memberUid == speaker.uid }.user!!.seatMute)
        // The local user's own microphone stays unmuted.
        assertFalse(RoomManager.isMicMuted())
    }

    @Test
    fun withEverySeatEmptyTheAudienceCanApplyAgain() {
        val owner = signIn("13600000039")
        val roomId = othersRoom(owner)
        signIn("13600000040")
        enterFromInvitation(roomId)
        val screen = launch(RoomDetailUserActivity::class.java, nextScreen())
        val apply = screen.findViewById<View>(R.id.iv_apply_user)
        idleUntil { grid(screen, 1).isNotEmpty() }
        // The audience user takes seat 1 directly through RoomManager with a callback that ignores
        // the result. Once seated, the apply button hides.
        RoomManager.enterSeat(1) { _, _ -> }
        idleUntil { apply.visibility == View.GONE }
        // the owner leaves the room on the server, and the reloaded list has no one on a seat
        asUser(owner) { rooms.leaveRoom().execute() }
        screen.onRefresh(screen.findViewById(R.id.srl_room_detail))
        // Waits until the reloaded grid has no seat rows at all.
        idleUntil { grid(screen, 1).isEmpty() }

        // With no one seated, the apply button shows again.
        assertEquals(View.VISIBLE, apply.visibility)
    }
}
