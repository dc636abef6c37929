/*
 * Drives the settings, account, about, notification and invite-by-phone screens under Robolectric,
 * then checks their views and what the backend holds afterwards. Each test signs in its own number
 * through signIn and launches a screen. It taps through tap so the debounce has passed, and waits
 * with settle or idleUntil because server answers arrive from other threads. routedTo pops the
 * oldest started intent and compares its class with the one ARouter resolves for the path, so
 * routed taps must be checked in the order they were made. setUp must run first, since every test
 * gets a fresh Application.
 */
package com.shierke.shangzuo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.dorvivia.base.PushSettings
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.ApiUrls
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.main.AccountApi
import com.dorvivia.main.InviteApi
import com.dorvivia.main.MiscApi
import com.dorvivia.main.home.HomeActivity
import com.dorvivia.main.invite.phone.InvitePhoneActivity
import com.dorvivia.main.settings.notification.NotificationActivity
import com.dorvivia.main.settings.settings.SettingsActivity
import com.dorvivia.main.user.login.phone.PhoneActivity
import com.dorvivia.main.user.region.RegionData
import com.dorvivia.main.widget.SettingsItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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

/** Settings, account, notification switch, about and invite by phone against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetRouter()
    }

    /**
     * setup() takes the screen through create, start, resume and visible, so its views exist and
     * its first server calls have gone out when this returns; TestHost's public launch(Intent) is
     * the overload used for routed intents.
     */
    private fun <T : Activity> launch(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    /** Waits for the screen's server calls: its loading dialog is gone. */
    private fun settle() = idleUntil { ShadowDialog.getLatestDialog()?.isShowing != true }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The screen [path] leads to, checked to be the one started. */
    private fun routedTo(path: String): Intent {
        // Takes the oldest started intent not yet taken; !! fails the test when nothing was
        // started.
        val started = shadowOf(app).nextStartedActivity!!
        // LogisticsCenter.completion fills the postcard's destination from ARouter's route table,
        // so the started class must be exactly the one the path is registered to.
        assertEquals(ARouter.getInstance().build(path).also { LogisticsCenter.completion(it) }.destination.name, started.component!!.className)
        return started
    }

    @Test
    fun rowsOpenAccountAboutNotificationBlacklistAndTheWebPages() {
        signIn("13512000001")
        val settings = launch(SettingsActivity::class.java)
        tap(settings.findViewById(R.id.siv_account))
        // The account screen shows the signed-in number after the region signIn sends, 86, written
        // as +86 and a space.
        assertEquals("+86 13512000001", text(launch(routedTo("/main/settings/account")), R.id.tv_phone))
        tap(settings.findViewById(R.id.siv_about))
        assertEquals("版本 1.0", text(launch(routedTo("/main/settings/about")), R.id.tv_version_name))
        tap(settings.findViewById(R.id.siv_notification))
        routedTo("/main/settings/notification")
        tap(settings.findViewById(R.id.siv_black_list))
        routedTo("/main/user/blacklist")
        // Each web row is paired with its page address from ApiUrls and tapped in turn, so
        // routedTo sees one started intent per tap; the title extra must equal the row's own left
        // label.
        val pages = mapOf(R.id.siv_service_protocol to ApiUrls.getServiceUrl(), R.id.siv_privacy_protocol to ApiUrls.getPrivacyPolicyUrl(), R.id.siv_feedback to ApiUrls.getFeedbackUrl())
        for ((row, url) in pages) {
            tap(settings.findViewById(row))
            val page = routedTo("/main/web")
            assertEquals(url, page.getStringExtra("url"))
            assertEquals(text(settings.findViewById<SettingsItemView>(row), R.id.tv_left), page.getStringExtra("title"))
        }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun cachedPicturesAreCountedAndCleared() {
        Glide.tearDown() // each test's application has its own cache folder, as a new process
        // downloadOnly fetches the backend's picture into Glide's disk cache, and the future's
        // value is the cached file itself, which the last assertion needs gone.
        val picture = Glide.with(app).downloadOnly().load(UserSession.getBaseUrl() + "upload/seed/avatar-1.png").submit()
        idleUntil { picture.isDone }
        val settings = launch(SettingsActivity::class.java)
        val row = settings.findViewById<SettingsItemView>(R.id.siv_clear_cache)
        idleUntil { text(row, R.id.tv_right).isNotEmpty() }
        assertNotEquals("0KB", text(row, R.id.tv_right))
        tap(row)
        // The label turns to 0KB only once clearing has run, so the toast and the file's removal
        // are checked after that wait.
        idleUntil { text(row, R.id.tv_right) == "0KB" }
        assertEquals("0KB", text(row, R.id.tv_right))
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast())
        assertFalse(picture.get().exists())
    }

    @Test
    fun logoutEndsTheSessionOnBothSidesAndLeavesForSignIn() {
        val user = signIn("13512000002")
        // Kept as a controller, not an activity, so the intent the logout starts can be delivered
        // to this open home as a new intent.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val settings = launch(SettingsActivity::class.java)
        tap(settings.findViewById(R.id.btn_logout))
        idleUntil { settings.isFinishing }
        assertTrue(settings.isFinishing)
        assertFalse(UserSession.isLoggedIn())
        // home is single-task: the route reaches the home already open
        home.newIntent(routedTo("/main/home"))
        assertEquals(PhoneActivity::class.java.name, nextScreen().component!!.className)
        // Puts the logged-out user back locally so the next request goes out with the old session.
        UserSession.save(user)
        // The backend must answer that request with a returnCode other than "1000", which is how
        // the test sees the server side of the logout.
        assertNotEquals("1000", ApiFactory.create(AccountApi::class.java).getUserInfo(user.uid).execute().body()!!.returnCode)
        // A class-wide flag, set back to false here whatever the logout left it as, so later tests
        // do not start with it changed.
        HttpCallback.setTokenToastSuppressed(false)
    }

    /**
     * createdFromResId is the resource id Robolectric recorded for the drawable, so comparing it
     * with R.drawable ids tells which switch image is shown.
     */
    private fun switchImage(screen: Activity) = shadowOf(screen.findViewById<ImageView>(R.id.iv_notification_switch).drawable).createdFromResId

    @Test
    fun notificationSwitchSurvivesARestartAndFollowsTheServer() {
        val user = signIn("13512000003")
        val misc = ApiFactory.create(MiscApi::class.java)
        val first = launch(NotificationActivity::class.java)
        settle()
        assertEquals(R.drawable.main_switch_right, switchImage(first))
        tap(first.findViewById(R.id.iv_notification_switch))
        settle()
        // One tap flips the image, and once the save has settled the server's isOpen reads false.
        assertEquals(R.drawable.main_switch_left, switchImage(first))
        assertFalse(misc.getUserNotificationSettings(user.uid).execute().body()!!.result!!.isOpen)

        val restarted = launch(NotificationActivity::class.java)
        settle()
        assertEquals(R.drawable.main_switch_left, switchImage(restarted))
        assertFalse(PushSettings.isPushEnabled())

        // turned on elsewhere: the screen takes the server's setting
        misc.saveNotificationSettings(RequestBodies.toRequestBody(mapOf("notification" to 0))).execute()
        // A fresh screen shows the server's changed setting, and the local push setting follows
        // it.
        val synced = launch(NotificationActivity::class.java)
        settle()
        assertEquals(R.drawable.main_switch_right, switchImage(synced))
        assertTrue(PushSettings.isPushEnabled())
    }

    /** Invites [phone] and waits for the answer: the success dialog or a toast. */
    private fun invite(screen: Activity, phone: String) {
        // Dialogs and toasts are counted over the whole test, so only a rise over these counts
        // marks this invite's answer; if none comes within five seconds the caller's assertions
        // fail instead.
        val dialogs = ShadowDialog.getShownDialogs().size
        val toasts = ShadowToast.shownToastCount()
        screen.findViewById<EditText>(R.id.et_invite_phone).setText(phone)
        tap(screen.findViewById(R.id.btn_invite_phone_confirm))
        idleUntil { ShadowDialog.getShownDialogs().size > dialogs || ShadowToast.shownToastCount() > toasts }
    }

    @Test
    fun invitingAPhoneInThePickedRegionUsesOneInvitation() {
        signIn("13512000004")
        val screen = launch(InvitePhoneActivity::class.java)
        settle()
        assertEquals("5", text(screen, R.id.tv_invite_count))
        assertEquals("+86", text(screen, R.id.tv_invite_region))

        tap(screen.findViewById(R.id.tv_invite_region))
        val picker = launch(routedTo("/main/user/region"))
        val list = picker.findViewById<RecyclerView>(R.id.rv_region_list)
        // rows lays the list out first, since an unmeasured RecyclerView has no row views to
        // click.
        rows(list)[0].performClick()
        val region = RegionData.INSTANCE.getRegions()[0].number
        assertEquals("+$region", text(screen, R.id.tv_invite_region))

        invite(screen, "13512100001")
        val dialog = ShadowDialog.getLatestDialog()
        // The success dialog names the picked region and the number, and the count drops by one,
        // from 5 to 4.
        assertEquals("已邀请 +$region 13512100001", dialog.findViewById<TextView>(R.id.tv_invite_phone_number).text.toString())
        assertEquals("4", text(screen, R.id.tv_invite_count))
        dialog.findViewById<View>(R.id.btn_i_know).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theLastInvitationLeavesNoQuotaAndAFurtherOneIsRefused() {
        signIn("13512000005")
        val api = ApiFactory.create(InviteApi::class.java)
        // Four invitations made through the API, numbers ending 2 to 5, leave 5 - 4 = 1 for the
        // screen.
        for (i in 2..5) api.insert(RequestBodies.toRequestBody(mapOf("account" to "1351210000$i", "region" to "86"))).execute()
        val screen = launch(InvitePhoneActivity::class.java)
        settle()
        assertEquals("1", text(screen, R.id.tv_invite_count))

        invite(screen, "13512100006")
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_invite_layout).visibility)
        assertEquals("邀请次数已用完", text(screen, R.id.tv_empty_view_text))
        assertTrue(screen.findViewById<View>(R.id.tv_empty_view_text).isShown)

        ShadowDialog.getLatestDialog().dismiss()
        invite(screen, "13512100007")
        // The extra invite is refused with a toast, and the backend's use count stays at 0.
        assertEquals("邀请次数已用完", ShadowToast.getTextOfLatestToast())
        assertEquals(0, (api.getUseCount().execute().body()!!.result))
    }
}
