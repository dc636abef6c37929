package com.shierke.shangzuo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.base.User
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.main.AccountApi
import com.dorvivia.main.user.blacklist.BlackListActivity
import com.dorvivia.main.user.fans.FansListActivity
import com.dorvivia.main.user.follow.FollowListActivity
import com.dorvivia.main.user.profile.info.ProfileInfoActivity
import com.dorvivia.main.user.profile.nickname.ProfileNickNameActivity
import com.dorvivia.main.user.profile.signature.ProfileSignatureActivity
import java.time.Duration
import kotlin.random.Random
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

/** Profiles, follows, fans, blacklist and report against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val account get() = ApiFactory.create(AccountApi::class.java)

    @Before
    fun setUp() {
        resetRouter()
    }

    /** A new account, signed in and kept as the session. */
    private fun signInNew(nickname: String): User {
        val number = mapOf("account" to "136${Random.nextInt(10_000_000, 99_999_999)}", "region" to "86")
        account.sendCode(RequestBodies.toRequestBody(number)).execute()
        val user = account.login(RequestBodies.toRequestBody(number + ("smsCode" to Backend.server.lastCode(number["account"])))).execute().body()!!.result!!
        UserSession.save(user.also { it.userInfo!!.nickname = nickname })
        account.updateNickname(RequestBodies.toRequestBody(mapOf("nickname" to nickname))).execute()
        return user
    }

    private fun <T : Activity> launch(type: Class<T>, uid: String? = null): T =
        Robolectric.buildActivity(type, Intent(app, type).apply { uid?.let { putExtra("key_uid", it) } }).setup().get()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** A tap past the app's double-tap guard. */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
    }

    private fun info(uid: String) = account.getUserInfo(uid).execute().body()!!.result!!

    /** The rows of [list] once it has [count] of them, laid out so each has its view. */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        idleUntil { list.adapter!!.itemCount == count }
        assertEquals(count, list.adapter!!.itemCount)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun followFromAProfileShowsInMyFollowListAndTheirFansCount() {
        val them = signInNew("对方")
        val me = signInNew("我")
        val profile = launch(ProfileInfoActivity::class.java, them.uid)
        idleUntil { text(profile, R.id.tv_profile_info_nickname).isNotEmpty() }
        assertEquals("对方", text(profile, R.id.tv_profile_info_nickname))
        assertEquals(app.getString(R.string.profile_info_signature_not_set), text(profile, R.id.tv_profile_info_signature))
        assertEquals("0", text(profile, R.id.tv_profile_info_fans_count))

        tap(profile.findViewById<View>(R.id.tv_profile_info_follow_add))
        idleUntil { text(profile, R.id.tv_profile_info_fans_count) == "1" }
        assertEquals(app.getString(R.string.profile_info_follow_already), text(profile, R.id.tv_profile_info_follow_add))
        assertEquals(1, info(them.uid).followerCount)

        // my follow list holds them, followed; the row opens their profile
        val follows = launch(FollowListActivity::class.java, me.uid)
        val row = rows(follows.findViewById(R.id.rv_follow_list), 1)[0]
        assertEquals("对方", row.findViewById<TextView>(R.id.tv_follow_name).text.toString())
        fun status() = rows(follows.findViewById(R.id.rv_follow_list), 1)[0].findViewById<TextView>(R.id.tv_follow_status)
        assertEquals(app.getString(R.string.follow_follow_already), status().text.toString())
        tap(row)
        assertEquals(them.uid, shadowOf(app).nextStartedActivity.getStringExtra("key_uid"))

        // unfollowing from the profile keeps the open list's row in step
        tap(profile.findViewById<View>(R.id.tv_profile_info_follow_add))
        idleUntil { text(profile, R.id.tv_profile_info_fans_count) == "0" }
        assertEquals(app.getString(R.string.follow_follow_add), status().text.toString())
        assertEquals(0, info(them.uid).followerCount)

        // and the row's own toggle follows again
        tap(status())
        idleUntil { status().text.toString() == app.getString(R.string.follow_follow_already) }
        assertEquals(app.getString(R.string.follow_follow_already), status().text.toString())
        assertEquals(1, info(them.uid).followerCount)
    }

    @Test
    fun fansListRowFollowsBackAndAProfileWithoutUidCloses() {
        val me = signInNew("我")
        val fan = signInNew("粉丝")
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
        assertEquals(app.getString(R.string.follow_follow_already), status())

        assertTrue(launch(ProfileInfoActivity::class.java).isFinishing)
    }

    @Test
    fun nicknameAndSignatureAreSavedAndAnEmptyOneIsRefused() {
        val me = signInNew("旧名")
        val screen = launch(ProfileNickNameActivity::class.java)
        val field = screen.findViewById<EditText>(R.id.et_profile_nickname)
        val save = screen.findViewById<View>(R.id.btn_profile_nickname_save)
        assertEquals("旧名", field.text.toString())
        field.setText("")
        assertFalse(save.isEnabled)
        field.setText("新名")
        tap(save)
        idleUntil { screen.isFinishing }
        assertEquals("新名", info(me.uid).userInfo!!.nickname)
        assertEquals("新名", UserSession.getUser().userInfo!!.nickname)

        val signature = launch(ProfileSignatureActivity::class.java)
        signature.findViewById<EditText>(R.id.et_profile_signature).setText("你好")
        assertEquals("2", text(signature, R.id.tv_profile_signature_count))
        tap(signature.findViewById<View>(R.id.btn_signature_save))
        idleUntil { signature.isFinishing }
        assertEquals("你好", info(me.uid).userInfo!!.signature)
    }

    @Test
    fun blacklistRemoveDropsTheRow() {
        signInNew("我")
        val screen = launch(BlackListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rv_blacklist)
        tap(rows(list, 1)[0].findViewById<View>(R.id.right_menu))
        idleUntil { list.adapter!!.itemCount == 0 }
        assertEquals(0, list.adapter!!.itemCount)

        // a reload finds the list empty on the server too, and says so
        launch(BlackListActivity::class.java).also { again ->
            idleUntil { text(again, R.id.tv_empty_view_text).isNotEmpty() }
            assertEquals(app.getString(R.string.text_data_empty), text(again, R.id.tv_empty_view_text))
        }
    }
}
