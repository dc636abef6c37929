/*
 * Exercises profiles, follows, fans, the blacklist, reports and avatar confirmation against
 * Backend.server. UI taps mix with direct AccountApi calls, used both to set up state and to check
 * what the server holds. signInNew creates a random account and saves it as the session, so the
 * last account created is the acting user; a test that needs a different user saves that user back
 * itself. launch builds an activity with an optional key_uid extra, nextScreen(type) checks the
 * class of the next started Intent, and rows(list, count) waits for the adapter to reach count
 * before laying out. Asynchronous work is awaited with idleUntil before any assertion on its
 * result.
 */
package com.shierke.shangzuo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.base.User
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.main.AccountApi
import com.dorvivia.main.image.ImageGetterActivity
import com.dorvivia.main.report.ReportActivity
import com.dorvivia.main.user.blacklist.BlackListActivity
import com.dorvivia.main.user.fans.FansListActivity
import com.dorvivia.main.user.follow.FollowListActivity
import com.dorvivia.main.user.profile.avatar.ImageModifyActivity
import com.dorvivia.main.user.profile.info.ProfileInfoActivity
import com.dorvivia.main.user.profile.my.MyProfileActivity
import com.dorvivia.main.user.profile.nickname.ProfileNickNameActivity
import com.dorvivia.main.user.profile.signature.ProfileSignatureActivity
import com.dorvivia.main.widget.imageupload.UploadImageRecyclerView
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

/** Profiles, follows, fans, blacklist and report against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A fresh AccountApi from ApiFactory on each use; tests run its calls synchronously with
     * execute().
     */
    private val account get() = ApiFactory.create(AccountApi::class.java)

    @Before
    fun setUp() {
        resetRouter()
    }

    /** A new account, signed in and kept as the session. */
    private fun signInNew(nickname: String): User {
        // nextInt's upper bound is exclusive, so the tail runs from 10,000,000 to 99,999,998.
        // After 136 that makes an 11-digit number, and almost always a new account.
        val user = signIn("136${Random.nextInt(10_000_000, 99_999_999)}")
        // The nickname goes into the local user before it is saved as the session, then to the
        // server, so both hold the same name.
        UserSession.save(user.also { it.userInfo!!.nickname = nickname })
        // execute() runs the request at once on this thread; its response is not checked.
        account.updateNickname(RequestBodies.toRequestBody(mapOf("nickname" to nickname))).execute()
        return user
    }

    /**
     * A uid, when given, is added as key_uid. Pass intent to launch an Intent the app itself
     * started, so its extras are kept.
     */
    private fun <T : Activity> launch(type: Class<T>, uid: String? = null, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent.apply { uid?.let { putExtra("key_uid", it) } }).setup().get()

    /** The screen the app started next, checked to be a [type]. */
    private fun nextScreen(type: Class<*>): Intent =
        nextScreen().also { assertEquals(type.name, it.component!!.className) }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Reads the server's current view of a user, failing if the body or result is missing.
     */
    private fun info(uid: String) = account.getUserInfo(uid).execute().body()!!.result!!

    /** The rows of [list] once it has [count] of them, laid out so each has its view. */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        // Waits for the count and then asserts it, so a timeout shows up as a count mismatch
        // rather than a missing row.
        idleUntil { list.adapter!!.itemCount == count }
        assertEquals(count, list.adapter!!.itemCount)
        return rows(list)
    }

    @Test
    fun followFromAProfileShowsInMyFollowListAndTheirFansCount() {
        // Order matters: the second sign-in leaves 我 as the session, so the profile is viewed and
        // followed as me.
        val them = signInNew("对方")
        val me = signInNew("我")
        val profile = launch(ProfileInfoActivity::class.java, them.uid)
        // The profile loads asynchronously; an empty nickname means it has not arrived yet.
        idleUntil { text(profile, R.id.tv_profile_info_nickname).isNotEmpty() }
        assertEquals("对方", text(profile, R.id.tv_profile_info_nickname))
        assertEquals(app.getString(R.string.profile_info_signature_not_set), text(profile, R.id.tv_profile_info_signature))
        assertEquals("0", text(profile, R.id.tv_profile_info_fans_count))

        // Following must raise their fans count to 1, both on screen and on the server.
        tap(profile.findViewById<View>(R.id.tv_profile_info_follow_add))
        idleUntil { text(profile, R.id.tv_profile_info_fans_count) == "1" }
        assertEquals(app.getString(R.string.profile_info_follow_already), text(profile, R.id.tv_profile_info_follow_add))
        assertEquals(1, info(them.uid).followerCount)

        // my follow list holds them, followed; the row opens their profile
        val follows = launch(FollowListActivity::class.java, me.uid)
        val row = rows(follows.findViewById(R.id.rv_follow_list), 1)[0]
        assertEquals("对方", row.findViewById<TextView>(R.id.tv_follow_name).text.toString())
        // Reads the row afresh on each call, because the list may rebind it after a change.
        fun status() = rows(follows.findViewById(R.id.rv_follow_list), 1)[0].findViewById<TextView>(R.id.tv_follow_status)
        assertEquals(app.getString(R.string.follow_follow_already), status().text.toString())
        tap(row)
        assertEquals(them.uid, nextScreen(ProfileInfoActivity::class.java).getStringExtra("key_uid"))

        // unfollowing from the profile keeps the open list's row in step
        tap(profile.findViewById<View>(R.id.tv_profile_info_follow_add))
        // The unfollow made on the profile must reach the open follow list's row without reloading
        // it.
        idleUntil { text(profile, R.id.tv_profile_info_fans_count) == "0" }
        assertEquals(app.getString(R.string.follow_follow_add), status().text.toString())
        assertEquals(0, info(them.uid).followerCount)

        // and the row's own toggle follows again
        tap(status())
        // The row's toggle is asynchronous too, so wait for its label before checking the server.
        idleUntil { status().text.toString() == app.getString(R.string.follow_follow_already) }
        assertEquals(app.getString(R.string.follow_follow_already), status().text.toString())
        assertEquals(1, info(them.uid).followerCount)
    }

    @Test
    fun fansListRowFollowsBackAndAProfileWithoutUidCloses() {
        val me = signInNew("我")
        val fan = signInNew("粉丝")
        // The session is the fan here, so this follow goes from fan to me; saving me back means
        // the fans list is viewed as me.
        account.addFollow(me.uid).execute()
        UserSession.save(me)

        val fans = launch(FansListActivity::class.java, me.uid)
        fun status() = rows(fans.findViewById(R.id.rv_fans_list), 1)[0].findViewById<TextView>(R.id.tv_fans_status).text.toString()
        assertEquals(app.getString(R.string.follow_follow_add), status())

        // following the fan from their profile turns the open fans row to followed
        val profile = launch(ProfileInfoActivity::class.java, fan.uid)
        idleUntil { text(profile, R.id.tv_profile_info_fans_count) == "0" }
        tap(profile.findViewById<View>(R.id.tv_profile_info_follow_add))
        idleUntil { text(profile, R.id.tv_profile_info_fans_count) == "1" }
        // Following from the profile must update the fans row that is already open.
        assertEquals(app.getString(R.string.follow_follow_already), status())

        // A profile launched without key_uid finishes at once.
        assertTrue(launch(ProfileInfoActivity::class.java).isFinishing)
    }

    @Test
    fun myProfileEditsNicknameAndSignatureAndAnEmptyOneIsRefused() {
        val me = signInNew("旧名")
        // Keeps the controller so the screen's lifecycle can be driven by hand below.
        val shown = Robolectric.buildActivity(MyProfileActivity::class.java).setup()
        val profile = shown.get()
        idleUntil { text(profile, R.id.tv_my_profile_nickname).isNotEmpty() }
        assertEquals("旧名", text(profile, R.id.tv_my_profile_nickname))
        assertEquals(app.getString(R.string.profile_info_signature_to_set), text(profile, R.id.tv_my_profile_signature))
        assertEquals("0", text(profile, R.id.tv_my_profile_fans_count))
        tap(profile.findViewById(R.id.tv_my_profile_fans))
        assertEquals(me.uid, nextScreen(FansListActivity::class.java).getStringExtra("key_uid"))
        tap(profile.findViewById(R.id.iv_my_profile_avatar))
        // Tapping the avatar asks the picker to crop.
        assertTrue(nextScreen(ImageGetterActivity::class.java).getBooleanExtra("keyNeedCrop", false))

        tap(profile.findViewById(R.id.iv_my_profile_nickname_edit))
        val screen = launch(ProfileNickNameActivity::class.java, intent = nextScreen(ProfileNickNameActivity::class.java))
        shown.pause().stop() // covered by the edit screen, and shown again once it closes
        val field = screen.findViewById<EditText>(R.id.et_profile_nickname)
        val save = screen.findViewById<View>(R.id.btn_profile_nickname_save)
        assertEquals("旧名", field.text.toString())
        field.setText("")
        // An empty nickname disables save.
        assertFalse(save.isEnabled)
        field.setText("新名")
        tap(save)
        idleUntil { screen.isFinishing }
        // Bringing the screen back to the front is what shows the saved name on it.
        shown.restart().start().resume()
        idleUntil { text(profile, R.id.tv_my_profile_nickname) == "新名" }
        assertEquals("新名", text(profile, R.id.tv_my_profile_nickname))
        assertEquals("新名", info(me.uid).userInfo!!.nickname)
        // The session copy is updated as well as the server's.
        assertEquals("新名", UserSession.getUser().userInfo!!.nickname)

        tap(profile.findViewById(R.id.tv_my_profile_signature))
        val signature = launch(ProfileSignatureActivity::class.java, intent = nextScreen(ProfileSignatureActivity::class.java))
        signature.findViewById<EditText>(R.id.et_profile_signature).setText("你好")
        // The count shows how many characters were typed: 你好 is 2.
        assertEquals("2", text(signature, R.id.tv_profile_signature_count))
        tap(signature.findViewById(R.id.btn_signature_save))
        idleUntil { signature.isFinishing }
        // No lifecycle is replayed here; the open profile shows the new signature once the edit
        // screen has closed.
        assertEquals("你好", text(profile, R.id.tv_my_profile_signature))
        assertEquals("你好", info(me.uid).userInfo!!.signature)
    }

    @Test
    fun blacklistRemoveDropsTheRow() {
        // This account starts with one blocked user on the server.
        signIn("13900000003")
        val screen = launch(BlackListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rv_blacklist)
        // right_menu is the row's remove action.
        tap(rows(list, 1)[0].findViewById<View>(R.id.right_menu))
        idleUntil { list.adapter!!.itemCount == 0 }
        assertEquals(0, list.adapter!!.itemCount)

        // a reload finds the list empty on the server too, and says so
        launch(BlackListActivity::class.java).also { again ->
            idleUntil { text(again, R.id.tv_empty_view_text).isNotEmpty() }
            assertEquals(app.getString(R.string.text_data_empty), text(again, R.id.tv_empty_view_text))
        }
    }

    @Test
    fun reportFromAProfileSendsTheReasonAndAPicture() {
        // Lets pickFromGallery supply a picture for the report.
        installGallery()
        val them = signInNew("被举报")
        signInNew("我")

        // the profile's menu opens the report screen for that user
        val profile = launch(ProfileInfoActivity::class.java, them.uid)
        tap(profile.findViewById(R.id.iv_right))
        // The menu opens in its own window, outside the activity's views, so the window manager's
        // views are searched for the first one holding tv_report.
        tap(Shadow.extract<ShadowWindowManagerImpl>(profile.windowManager).views.firstNotNullOf { it.findViewById<View>(R.id.tv_report) })
        val screen = launch(ReportActivity::class.java, intent = nextScreen(ReportActivity::class.java))
        val submit = screen.findViewById<View>(R.id.tv_right)
        tap(submit)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // Submitting with neither a reason nor a picture is refused with this toast.
        assertEquals(app.getString(R.string.report_text_and_image_empty), ShadowToast.getTextOfLatestToast())

        screen.findViewById<RadioButton>(R.id.rb_harass).isChecked = true
        val images = screen.findViewById<UploadImageRecyclerView>(R.id.rv_image_upload)
        fun pick() {
            // With no pictures the grid holds only the add cell, at row 0.
            tap(rows(images, 1)[0].findViewById<View>(R.id.iv_upload_image_add))
            pickFromGallery()
            // The picture's URL is listed only after it has been uploaded, so wait until the list
            // is not empty.
            idleUntil { images.getImageUrlList().isNotEmpty() }
        }
        // a picture picked, then removed, leaves only the add cell
        pick()
        // After one pick there are two rows, the picture and the add cell; row 0 is the picture.
        rows(images, 2)[0].findViewById<View>(R.id.iv_upload_image_delete).performClick()
        assertTrue(images.getImageUrlList().isEmpty())
        assertEquals(1, images.adapter!!.itemCount)
        pick()
        tap(submit)
        idleUntil { screen.isFinishing }
        val report = Backend.server.reports().last()
        // The server must receive type 1, reasonType 5 for the harassment choice, the reported uid
        // and the same picture URLs the grid holds.
        assertEquals(listOf(1, 5, them.uid, images.getImageUrlList()), listOf(report["type"], report["reasonType"], report["againstUid"], report["imgs"]))

        // a report of an unknown kind closes at once
        assertTrue(launch(ReportActivity::class.java, intent = Intent(app, ReportActivity::class.java).putExtra("key_type", 2).putExtra("key_id", "1")).isFinishing)
    }

    @Test
    fun avatarConfirmedBeforeThePictureShowsKeepsTheFile() {
        signInNew("我")
        // A 3000 × 2000 JPEG written with ImageIO plays the cropped file.
        val file = File(app.cacheDir, "crop.jpg").also { ImageIO.write(BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        // Its length is kept to show later that nothing rewrote the file.
        val size = file.length()
        val screen = launch(ImageModifyActivity::class.java, intent = Intent(app, ImageModifyActivity::class.java).putExtra("image_path", file.path))
        // Right after launch the picture has not been drawn yet.
        assertNull(screen.findViewById<ImageView>(R.id.iv_image_modify).drawable)
        screen.findViewById<View>(R.id.tv_right).performClick()
        Thread.sleep(300) // the save runs before the picture is drawn
        // Gives the screen up to 1000 of idle time to finish; it is expected not to, because the
        // confirm came before the picture.
        idleUntil(1000) { screen.isFinishing }
        assertFalse(screen.isFinishing)
        // The same length shows the file was kept as it was.
        assertEquals(size, file.length())
    }
}
