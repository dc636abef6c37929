package com.shierke.shangzuo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.dorvivia.base.User
import com.dorvivia.base.UserSession
import com.dorvivia.base.adapter.MultiTypeAdapter
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.main.AccountApi
import com.dorvivia.main.RoomApi
import com.dorvivia.main.bean.BeanDetailItemWrapper
import com.dorvivia.main.dialog.RemindDialog
import com.dorvivia.main.room.HeartbeatManager
import com.dorvivia.main.room.create.CreateRoomActivity
import com.dorvivia.main.room.detail.manager.RoomDetailManagerActivity
import com.dorvivia.main.room.detail.user.RoomDetailUserActivity
import com.dorvivia.main.room.invitation.invitation.room.InvitationEnterRoomActivity
import com.dorvivia.main.room.manager.RoomManager
import com.dorvivia.main.room.modify.title.RoomTitleModifyActivity
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoom
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDef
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

/** Voice rooms against the stub backend and the voice-room SDK stand-in, as the app joins them. */
@RunWith(RobolectricTestRunner::class)
class RoomsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = Backend.server
    private val rooms get() = ApiFactory.create(RoomApi::class.java)

    @Before
    fun setUp() {
        resetRouter()
        RoomManager.release()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    /** Signs [phone] in with the code the server printed for it and keeps the session. */
    private fun signIn(phone: String): User {
        val account = ApiFactory.create(AccountApi::class.java)
        val number = mapOf("account" to phone, "region" to "86")
        account.sendCode(RequestBodies.toRequestBody(number)).execute()
        val login = account.login(RequestBodies.toRequestBody(number + ("smsCode" to server.lastCode(phone)))).execute()
        return login.body()!!.result!!.also { UserSession.save(it) }
    }

    private fun nextScreen(): Intent {
        var intent: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    private fun <T : Activity> launch(type: Class<T>, intent: Intent): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun grid(screen: Activity, type: Int): List<BeanDetailItemWrapper> =
        ((screen as com.dorvivia.main.room.detail.RoomDetailView).getAdapter() as MultiTypeAdapter<BeanDetailItemWrapper>).getTypeItems(type)

    /** The create screen, as home's create button opens it, up to the owner's screen. */
    private fun createRoom(title: String): RoomDetailManagerActivity {
        val create = Robolectric.buildActivity(CreateRoomActivity::class.java).setup().get()
        create.findViewById<EditText>(R.id.et_create_room).setText(title)
        create.findViewById<View>(R.id.btn_create_room).performClick()
        return launch(RoomDetailManagerActivity::class.java, nextScreen())
    }

    /** Another user's room, made on the server and in the SDK as that user's device would. */
    private fun othersRoom(phone: String, close: Boolean = false): Int {
        val owner = signIn(phone)
        val roomId = rooms.createRoom(RequestBodies.toRequestBody(mapOf("roomType" to 1, "title" to "别人的房间")))
            .execute().body()!!.result!!.roomId
        val device = TRTCVoiceRoom.sharedInstance(app)
        TRTCVoiceRoom.destroySharedInstance()
        var created = false
        device.login(0, owner.uid, "sig") { _, _ ->
            device.createRoom(roomId, TRTCVoiceRoomDef.RoomParam().apply { roomName = "别人的房间"; seatCount = 8 }) { code, _ ->
                device.enterSeat(0) { _, _ -> created = code == 0 }
            }
        }
        idleUntil { created }
        if (close) rooms.closeRoom().execute()
        return roomId
    }

    /** A push invitation's popup, confirmed: the room is entered through EnterRoomFlow. */
    private fun enterFromInvitation(roomId: Int) {
        val intent = Intent(app, InvitationEnterRoomActivity::class.java).putExtra("key_room_id", roomId)
            .putExtra("key_room_name", "别人的房间").putExtra("key_invitation_user_id", "x").putExtra("key_invitation_user_name", "x")
        val popup = Robolectric.buildActivity(InvitationEnterRoomActivity::class.java, intent).setup().get()
        popup.findViewById<View>(R.id.btn_invitation_confirm).performClick()
    }

    @Test
    fun creatingARoomSeatsTheOwnerAndKeepsTheRoomOnTheServer() {
        val me = signIn("13600000001")
        val screen = createRoom("周五夜聊")
        idleUntil { grid(screen, 1).isNotEmpty() && grid(screen, 0).isNotEmpty() }

        assertEquals(me.uid, RoomManager.eventHandler.seatList!![0].userId)
        assertEquals(me.uid, grid(screen, 1)[0].user!!.memberUid)
        val roomId = screen.intent.getIntExtra("key_room_id", 0)
        val info = rooms.getRoomInfo(roomId).execute().body()!!.result!!
        assertEquals("周五夜聊" to me.uid, info.title to info.memberUid)
        assertTrue(EventBus.getDefault().isRegistered(HeartbeatManager))
    }

    @Test
    fun editingTheTitleReachesTheServerAndTheOwnerScreen() {
        signIn("13600000002")
        val screen = createRoom("旧标题")
        val roomId = screen.intent.getIntExtra("key_room_id", 0)
        val edit = Robolectric.buildActivity(RoomTitleModifyActivity::class.java,
            Intent(app, RoomTitleModifyActivity::class.java).putExtra("key_room_id", roomId)).setup().get()
        edit.findViewById<EditText>(R.id.et_room_title_modify).setText("新标题")
        edit.findViewById<View>(R.id.btn_room_title_modify_save).performClick()
        idleUntil { edit.isFinishing }

        assertEquals("新标题", rooms.getRoomInfo(roomId).execute().body()!!.result!!.title)
        assertEquals("新标题", grid(screen, 0)[0].roomInfo!!.title)
    }

    @Test
    fun closingTheRoomReachesTheServerAndStopsTheHeartbeat() {
        signIn("13600000003")
        val screen = createRoom("要关的房间")
        screen.findViewById<View>(R.id.btn_close_admin).performClick()
        idleUntil { screen.isFinishing }

        val roomId = screen.intent.getIntExtra("key_room_id", 0)
        assertTrue(rooms.getRoomInfo(roomId).execute().body()!!.result!!.deleted)
        assertFalse(EventBus.getDefault().isRegistered(HeartbeatManager))
        assertEquals(null, RoomManager.eventHandler.roomInfo)
    }

    @Test
    fun enteringAnotherUsersRoomOpensTheAudienceScreenAndLeavingReachesTheServer() {
        val roomId = othersRoom("13600000004")
        val me = signIn("13600000005")
        enterFromInvitation(roomId)
        val screen = launch(RoomDetailUserActivity::class.java, nextScreen())
        fun others() = rooms.getOtherUserList(roomId, 0, 10).execute().body()!!.result!!.pageInfo!!.list!!.map { it.memberUid }
        assertEquals(listOf(me.uid), others())
        idleUntil { grid(screen, 1).isNotEmpty() }
        assertEquals(roomId, RoomManager.eventHandler.roomInfo!!.roomId)

        screen.findViewById<View>(R.id.btn_leave_user).performClick()
        idleUntil { screen.isFinishing && others().isEmpty() }
        assertTrue(screen.isFinishing)
        assertEquals(emptyList<String>(), others())
    }

    @Test
    fun aDeletedRoomShowsTheNoticeAndIsNotEntered() {
        val roomId = othersRoom("13600000006", close = true)
        signIn("13600000007")
        enterFromInvitation(roomId)
        idleUntil { ShadowDialog.getLatestDialog() is RemindDialog }

        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertEquals(null, RoomManager.eventHandler.roomInfo)
    }
}
