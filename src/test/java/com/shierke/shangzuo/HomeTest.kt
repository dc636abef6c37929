/*
 * Each test drives the real screens against the stub server. Setup data is created through the
 * same Retrofit APIs the app uses, calling execute() synchronously on the test thread. The screens
 * are then built with Robolectric, and the test runs the main looper until their views change.
 * Where a test needs the voice-room side, openRoom and ownerOpens have the owner log in and create
 * the room through RoomManager first, so entering it from the app finds it open.
 */
package com.shierke.shangzuo

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.main.AccountApi
import com.dorvivia.main.MiscApi
import com.dorvivia.main.RoomApi
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.main.app.DeviceInfoReporter
import com.dorvivia.main.banner.BannerClickListener
import com.dorvivia.main.banner.BannerController
import com.dorvivia.main.banner.LoopViewPager
import com.dorvivia.main.bean.BeanHomeBanner
import com.dorvivia.main.bean.BeanHomeItemWrapper
import com.dorvivia.main.bean.BeanHomeRoom
import com.dorvivia.main.event.EventRoomTitleUpdate
import com.dorvivia.main.home.HomeActivity
import com.dorvivia.main.home.HomeAdapter
import com.dorvivia.main.invite.phone.InvitePhoneActivity
import com.dorvivia.main.notification.NotificationListActivity
import com.dorvivia.main.push.PushManager
import com.dorvivia.main.room.create.CreateRoomActivity
import com.dorvivia.main.room.detail.user.RoomDetailUserActivity
import com.dorvivia.main.room.invitation.invitation.room.InvitationEnterRoomActivity
import com.dorvivia.main.room.manager.RoomManager
import com.dorvivia.main.search.SearchActivity
import com.dorvivia.main.user.profile.info.ProfileInfoActivity
import com.dorvivia.main.user.profile.my.MyProfileActivity
import com.dorvivia.main.web.WebViewActivity
import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoom
import java.net.HttpURLConnection
import java.net.URL
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Home, search, notifications and push against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * These are getters, so each use gets the current application and a new API proxy; Robolectric
     * makes a new application for every test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val account get() = ApiFactory.create(AccountApi::class.java)
    private val rooms get() = ApiFactory.create(RoomApi::class.java)

    @Before
    fun setUp() = resetRooms()

    /** The room titled [title], opened in the voice-room service by its owner's phone as creating it in the app does. */
    private fun openRoom(title: String): Int {
        val room = ApiFactory.create(MiscApi::class.java).searchRooms(0, 10, title).execute().body()!!.result!!.content!!.single()
        ownerOpens(room.roomId, rooms.getRoomInfo(room.roomId).execute().body()!!.result!!.memberUid!!)
        return room.roomId
    }

    /** Returns the owner's instance of the voice-room service, which keeps the room open. */
    private fun ownerOpens(roomId: Int, ownerUid: String): TRTCVoiceRoom {
        // The signature is built from the uid, and both callbacks are ignored.
        RoomManager.login(ownerUid, "sign-$ownerUid") { _, _ -> }
        RoomManager.createRoom(roomId, "", "", false, 8) { _, _ -> }
        // sharedInstance is read before RoomManager.release() and returned, so a test can later
        // close the room as its owner.
        return TRTCVoiceRoom.sharedInstance(app).also { RoomManager.release() }
    }

    private fun home(intent: Intent = Intent(app, HomeActivity::class.java)) =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun homeListsTheRoomsPageByPageAndATapEntersOne() {
        repeat(10) {
            // Ten distinct accounts each create one room; the index is zero-padded to two digits
            // inside the phone number.
            signIn("135000100%02d".format(it))
            rooms.createRoom(RequestBodies.toRequestBody(mapOf("roomType" to 1, "title" to "测试房$it"))).execute()
        }
        signIn("13500000002")
        // total is read from the server's page info, so the final count does not depend on how
        // many rooms other setup made.
        val total = rooms.getHotRoomList(0, 100).execute().body()!!.result!!.pageInfo!!.total!!
        val screen = home()
        val list = screen.findViewById<RecyclerView>(R.id.rv_home)
        val adapter = list.adapter as HomeAdapter
        idleUntil { adapter.itemCount > 1 }
        // the banners, then the first ten rooms
        assertEquals(11, adapter.itemCount)
        assertEquals(BeanHomeItemWrapper.TYPE_BANNER, adapter.getItemViewType(0))
        // onLoadMore asks for the rest, and afterwards the list holds the banner row plus every
        // room the server reported, 1 + total.
        screen.onLoadMore(screen.findViewById(R.id.srl_home))
        idleUntil { adapter.itemCount > 11 }
        assertEquals(1 + total, adapter.itemCount)

        // a banner tap opens its page, which the server serves
        rows(list)[0].findViewById<ViewGroup>(R.id.bannerViewPager).getChildAt(0).performClick()
        val page = nextScreen()
        // The banner is found by the url extra, so the opened page's title is checked against the
        // banner the server actually served.
        val banner = ApiFactory.create(MiscApi::class.java).getBanner().execute().body()!!.result!!.single { it.linkUrl == page.getStringExtra("url") }
        assertEquals(WebViewActivity::class.java.name to banner.title, page.component!!.className to page.getStringExtra("title"))
        assertEquals(200, (URL(banner.linkUrl).openConnection() as HttpURLConnection).responseCode)

        // a room only the backend holds, never opened in the voice-room service
        val position = (1 until adapter.itemCount).first { adapter.getItem(it)!!.roomItem!!.title == "测试房9" }
        val room = adapter.getItem(position)!!.roomItem!!
        list.scrollToPosition(position)
        // row() looks the holder up afresh on each call, because a post such as the title update
        // can rebind the row.
        fun row() = rows(list).let { list.findViewHolderForAdapterPosition(position)!!.itemView }
        row().performClick()
        val entered = nextScreen()
        assertEquals(RoomDetailUserActivity::class.java.name, entered.component!!.className)
        launch(entered)
        // roomInfo is set once the voice-room side has entered, and its id and name must match the
        // tapped list item.
        idleUntil { RoomManager.eventHandler.roomInfo != null }
        assertEquals(room.roomId to "测试房9", RoomManager.eventHandler.roomInfo?.let { it.roomId to it.roomName })

        // a room renamed in its screen is renamed in the list
        EventBus.getDefault().post(EventRoomTitleUpdate(room.roomId, "改过的标题"))
        // The assert follows the post with no idle, so the row must already be updated when post()
        // returns.
        assertEquals("改过的标题", text(row(), R.id.tv_room_item_title))

        // the header's buttons: create room, my profile, invite by phone
        tap(screen.findViewById(R.id.ll_create_room))
        assertEquals(CreateRoomActivity::class.java.name, nextScreen().component!!.className)
        tap(screen.findViewById(R.id.iv_home_avatar))
        assertEquals(MyProfileActivity::class.java.name, nextScreen().component!!.className)
        tap(screen.findViewById(R.id.iv_home_invite))
        assertEquals(InvitePhoneActivity::class.java.name, nextScreen().component!!.className)

        // back twice to leave
        screen.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        // The first back press only shows the toast and leaves the screen open; a second press
        // straight after finishes it.
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theCurrentRoomShowsBelowHomeUntilLeft() {
        // the owner and two guests the owner let on the mic
        signIn("13900000003")
        val roomId = openRoom("周末闲聊")
        rooms.joinRoom(roomId).execute()
        // Each guest joins and applies for the mic, and then the owner, signed in again, approves
        // with status 1; the session is switched for each request.
        for (phone in listOf("13500000007", "13500000008")) {
            val guest = signIn(phone)
            rooms.joinRoom(roomId).execute()
            rooms.applyMc(RequestBodies.toRequestBody(mapOf("roomId" to roomId))).execute()
            signIn("13900000003")
            rooms.updateApplyMc(RequestBodies.toRequestBody(mapOf("memberUid" to guest.uid, "roomId" to roomId, "status" to 1))).execute()
        }
        signIn("13500000006")
        // A fourth user enters through the presenter directly rather than by a list tap.
        home().getHomePresenter().enterRoom(BeanHomeRoom().also { it.roomId = roomId })
        assertEquals(RoomDetailUserActivity::class.java.name, nextScreen().component!!.className)

        // A second HomeActivity is built after entering, so its bottom strip starts with a room
        // already current.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val screen = home.get()
        val strip = screen.findViewById<View>(R.id.ll_home_bottom)
        idleUntil { strip.visibility == View.VISIBLE }
        val avatars = listOf(R.id.iv_home_bottom_avatar_first, R.id.iv_home_bottom_avatar_second, R.id.iv_home_bottom_avatar_third)
        // There are three visible avatars, and the apply-list icon stays GONE for this user.
        assertEquals(3, avatars.count { screen.findViewById<View>(it).visibility == View.VISIBLE })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.iv_apply_list_home).visibility)

        screen.findViewById<View>(R.id.iv_leave_home).performClick()
        // Leaving clears roomInfo as well as hiding the strip.
        idleUntil { strip.visibility == View.GONE }
        assertEquals(View.GONE, strip.visibility)
        assertEquals(null, RoomManager.eventHandler.roomInfo)

        // a second room, shown once its screen covered home, hides when its owner closes it
        val owner = signIn("13500000009")
        val second = rooms.createRoom(RequestBodies.toRequestBody(mapOf("roomType" to 1, "title" to "第二个房间"))).execute().body()!!.result!!.roomId
        val ownersService = ownerOpens(second, owner.uid)
        signIn("13500000006")
        screen.getHomePresenter().enterRoom(BeanHomeRoom().also { it.roomId = second })
        nextScreen()
        // Home is cycled through stop and restart, so it returns to the foreground after the room
        // screen covered it.
        home.pause().stop().restart().start().resume()
        idleUntil { strip.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, strip.visibility)
        // destroyRoom is called on the owner's own instance kept from ownerOpens.
        ownersService.destroyRoom(null)
        idleUntil { strip.visibility == View.GONE }
        assertEquals(View.GONE, strip.visibility)
    }

    @Test
    fun homeReportsTheDeviceOncePerProcess() {
        // The reported flag is reset by reflection because it lives for the process, and an
        // earlier test in the same JVM may have set it.
        DeviceInfoReporter::class.java.getDeclaredField("reported").apply { isAccessible = true }.setBoolean(null, false)
        val me = signIn("13500000006")
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idleUntil { Backend.server.device(me.uid) != null }
        val first = Backend.server.device(me.uid)!!
        assertEquals(listOf("android", PushManager.getRegistrationId()), listOf(first["platform"], first["deviceToken"]))
        idleUntil(500) { false }
        screen.pause().resume()
        idleUntil(1000) { Backend.server.device(me.uid) !== first }
        // A new device record would end the wait above. assertSame then shows the pause and resume
        // sent no second report, since the same object is still stored.
        assertSame(first, Backend.server.device(me.uid))
    }

    @Test
    fun aFollowMakesANoticeAndLightsTheUnreadDot() {
        val me = signIn("13500000001")
        val fan = signIn("13900000003")
        account.addFollow(me.uid).execute()
        // The follow is made while signed in as fan, and the test then signs back in as me, so
        // home shows me's unread notice.
        signIn("13500000001")

        val screen = home()
        val dot = screen.findViewById<View>(R.id.iv_home_notification_new)
        idleUntil { dot.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, dot.visibility)
        screen.findViewById<View>(R.id.ll_home_notification).performClick()
        assertEquals(NotificationListActivity::class.java.name, nextScreen().component!!.className)

        val notices = Robolectric.buildActivity(NotificationListActivity::class.java).setup().get()
        val list = notices.findViewById<RecyclerView>(R.id.rv_notification_list)
        idleUntil { list.adapter!!.itemCount > 0 }
        // single() fails unless the follow produced exactly one notice row.
        val row = rows(list).single()
        assertEquals("路人甲", text(row, R.id.tv_notification_title))
        assertEquals("关注了你", text(row, R.id.tv_notification_desc))
        assertEquals("刚刚", text(row, R.id.tv_notification_time))
        tap(row)
        val profile = nextScreen()
        // Tapping the notice opens the follower's profile, with the follower passed by uid in
        // key_uid.
        assertEquals(listOf(ProfileInfoActivity::class.java.name, fan.uid), listOf(profile.component!!.className, profile.getStringExtra("key_uid")))
    }

    @Test
    fun searchFindsARoomAndAUserAndKeepsTheKeywords() {
        signIn("13500000004")
        openRoom("深夜")
        home().findViewById<View>(R.id.iv_home_search).performClick()
        assertEquals(SearchActivity::class.java.name, nextScreen().component!!.className)
        // nextScreen() gives the started intent, but Robolectric does not run that activity, so
        // the search screen is built here.
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val box = search.findViewById<EditText>(R.id.et_search)
        val roomList = search.findViewById<RecyclerView>(R.id.rv_search_room_list)
        val userList = search.findViewById<RecyclerView>(R.id.rv_search_user_list)

        // Setting the text fires the box's watcher, so the lists fill without a button press. The
        // user tab is selected only afterwards, since both fragments load whichever tab shows.
        box.setText("阿杰")
        idleUntil { userList.adapter!!.itemCount > 0 }
        search.findViewById<View>(R.id.tv_search_tab_user).performClick()
        val user = rows(userList).single()
        assertEquals("阿杰", text(user, R.id.tv_item_user_name))
        assertEquals("夜猫子", text(user, R.id.tv_item_user_signature))
        tap(user)
        assertEquals(ProfileInfoActivity::class.java.name, nextScreen().component!!.className)

        box.setText("深夜")
        idleUntil { roomList.adapter!!.itemCount > 0 }
        search.findViewById<View>(R.id.tv_search_tab_room).performClick()
        val room = rows(roomList).single()
        assertEquals("深夜音乐电台", text(room, R.id.tv_item_room_name))
        room.performClick()
        assertEquals(RoomDetailUserActivity::class.java.name, nextScreen().component!!.className)

        // with the box emptied, the keywords come back newest first
        box.setText("")
        val history = search.findViewById<LinearLayout>(R.id.ll_search_history)
        idleUntil { history.visibility == View.VISIBLE }
        // Child 0 of the history layout is its title, so keywords start at index 1. Newest first
        // means the room keyword, typed second, comes first.
        assertEquals(listOf("深夜", "阿杰"), (1 until history.childCount).map { (history.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun anInviteInTheBackgroundIsNotifiedAndLeadsHomeIntoTheRoomAndInTheForegroundOpensThePopup() {
        signIn("13500000005")
        val roomId = openRoom("深夜")
        // Sends the broadcast the JPush receiver listens for, with the invite details as a JSON
        // extra. idle() lets the receiver's work finish before the caller checks anything.
        fun push(nickname: String = "小鹿") {
            val extra = """{"type":"invite","roomId":$roomId,"roomtitle":"深夜音乐电台","nickname":"$nickname","memberuid":"100001"}"""
            app.sendBroadcast(Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory(app.packageName)
                .setPackage(app.packageName).putExtra("title", "房间邀请").putExtra("message", "小鹿邀请你进房").putExtra("extra", extra))
            shadowOf(Looper.getMainLooper()).idle()
        }

        // no screen of the app is up: a notification each, whose tap opens home, which enters the room
        push()
        push("阿杰")
        val taps = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.map { shadowOf(it.contentIntent).savedIntent }
        // Two pushes with different nicknames give two notifications, told apart by key_nickname,
        // so neither replaced the other.
        assertEquals(setOf("小鹿", "阿杰"), taps.map { it.getStringExtra("key_nickname") }.toSet())
        val tap = taps.first()
        assertEquals(HomeActivity::class.java.name, tap.component!!.className)
        // Building home from the tapped intent is enough to enter the room, with no further tap.
        home(tap)
        assertEquals(RoomDetailUserActivity::class.java.name, nextScreen().component!!.className)
        assertEquals(roomId, RoomManager.eventHandler.roomInfo?.roomId)

        // with a screen up, the invitation pops up instead
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        home()
        push()
        assertEquals(InvitationEnterRoomActivity::class.java.name, nextScreen().component!!.className)
    }

    @Test
    fun aBannerShownAgainTellsEachPageOnce() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val pager = LoopViewPager(activity, null)
        // The pager gets a fixed 480 by 200 size, so it has a layout to page through.
        activity.setContentView(FrameLayout(activity).apply { addView(pager, FrameLayout.LayoutParams(480, 200)) })
        val selected = ArrayList<Int>()
        val banner = BannerController.Builder<BeanHomeBanner>().activity(activity).viewPager(pager).indicatorLayout(LinearLayout(activity))
            .bannerList(arrayListOf(BeanHomeBanner(), BeanHomeBanner())).layoutResId(R.layout.main_layout_banner_item)
            .listener(object : BannerClickListener<BeanHomeBanner> {
                override fun onItemClick(item: BeanHomeBanner, position: Int) { selected += position }
                override fun onItemChildClick(v: View, item: BeanHomeBanner, position: Int) {}
            }).build()
        banner.show()
        banner.show()
        // clear() drops whatever the two show() calls reported, so only the page change below is
        // counted.
        selected.clear()
        // In the looping pager, item 2 maps to banner position 1. A single entry means the second
        // show() did not double the reports.
        pager.setCurrentItem(2, false)
        assertEquals(listOf(1), selected)
    }
}
