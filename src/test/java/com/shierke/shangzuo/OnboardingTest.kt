/*
 * Walks sign-in and onboarding through the app's screens under Robolectric. It covers phone entry
 * to the code screen, right and wrong codes checked against Backend.server, and the wait screen
 * for users without an invitation. It also covers one-click entry, the invite code and the region
 * picker. toCodeScreen and enterCode are the shared steps: the first builds PhoneActivity, types a
 * number and launches the Intent it starts; the second types a code and presses continue.
 * nextScreen reads the Intent the app started and launch builds it, so each test follows the
 * screens in the order the app opens them. Login state lives in UserSession, which tests check and
 * clear.
 */
package com.shierke.shangzuo

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.ApiUrls
import com.dorvivia.base.quicklogin.QuickLoginManager
import com.dorvivia.main.user.login.code.input.CodeInputActivity
import com.dorvivia.main.user.login.phone.PhoneActivity
import com.dorvivia.main.user.login.setting.nickname.SettingNickNameActivity
import com.dorvivia.main.user.login.wait.WaitActivity
import com.dorvivia.main.user.region.RegionData
import com.dorvivia.main.widget.LoadingButton
import java.time.Duration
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

/** Sign-in and onboarding against the stub backend, screen by screen as the app joins them. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetRouter()
    }


    /**
     * The target class name of an Intent; an Intent with no component fails here on the !!.
     */
    private fun screenOf(intent: Intent) = intent.component!!.className

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Phone login up to the code screen for [phone]. */
    private fun toCodeScreen(phone: String): Activity {
        val phoneScreen = Robolectric.buildActivity(PhoneActivity::class.java).setup().get()
        // A fresh phone screen starts on the +86 region.
        assertEquals("+86", text(phoneScreen, R.id.tv_region_no))
        val next = phoneScreen.findViewById<View>(R.id.btn_login_phone_next)
        phoneScreen.findViewById<EditText>(R.id.et_region_phone).setText(phone)
        // The typed number must have enabled next before it is clicked.
        assertTrue(next.isEnabled)
        next.performClick()
        val codeIntent = nextScreen()
        assertEquals(CodeInputActivity::class.java.name, screenOf(codeIntent))
        return launch(codeIntent)
    }

    private fun enterCode(codeScreen: Activity, code: String) {
        // The code goes into the verify field and continue is pressed. The outcome arrives
        // asynchronously, so callers then read nextScreen or wait with idleUntil.
        codeScreen.findViewById<EditText>(R.id.vcet_verify_code).setText(code)
        codeScreen.findViewById<View>(R.id.btn_continue).performClick()
    }

    @Test
    fun newUserSignsInWithTheTextedCodeAndSetsANickname() {
        val codeScreen = toCodeScreen("13600000001")
        assertEquals("验证码已发送至 +86 13600000001", text(codeScreen, R.id.tv_phone_number))
        // Only the suffix is checked, because the seconds in the countdown change as time runs.
        assertTrue(text(codeScreen, R.id.tv_count_down).endsWith("秒后重新发送"))

        // Backend.server keeps the code it sent for each phone, so the test types the real one.
        enterCode(codeScreen, Backend.server.lastCode("13600000001"))
        val nickname = nextScreen()
        assertEquals(SettingNickNameActivity::class.java.name, screenOf(nickname))
        // A correct code closes the code screen and signs the user in before the nickname screen
        // opens.
        assertTrue(codeScreen.isFinishing)
        assertTrue(UserSession.isLoggedIn())

        val nicknameScreen = launch(nickname)
        nicknameScreen.findViewById<EditText>(R.id.et_setting_nickname).setText("新人")
        nicknameScreen.findViewById<View>(R.id.btn_setting_nickname_next).performClick()
        // Waits for the save to close the screen; only then must the session hold the new
        // nickname.
        idleUntil { nicknameScreen.isFinishing }
        assertTrue(nicknameScreen.isFinishing)
        assertEquals("新人", UserSession.getUser().userInfo?.nickname)
    }

    @Test
    fun wrongCodeShowsTheServersErrorAndStays() {
        val codeScreen = toCodeScreen("13600000002")
        val right = Backend.server.lastCode("13600000002")
        // Picks a code that surely differs from the one sent: 1111 when the sent code is 0000,
        // otherwise 0000.
        enterCode(codeScreen, if (right == "0000") "1111" else "0000")
        // The error toast comes after the server's reply, so the looper is pumped until a toast
        // exists.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(codeScreen.isFinishing)
        // The button's loading state must be cleared so the user can try again.
        assertFalse(codeScreen.findViewById<LoadingButton>(R.id.btn_continue).isLoadingShow)
        assertFalse(UserSession.isLoggedIn())
    }

    @Test
    fun userWithoutInvitationWaitsAndAnInvitedOneGoesOn() {
        // This account has no invitation, so a correct code routes to the wait screen.
        enterCode(toCodeScreen("13900000004"), Backend.server.lastCode("13900000004"))
        val wait = nextScreen()
        assertEquals(WaitActivity::class.java.name, screenOf(wait))
        val waitScreen = launch(wait)
        // Runs a second of main-looper time; the screen must still be open afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(waitScreen.isFinishing)

        // the reduce-wait dialog copies the contact to the clipboard
        waitScreen.findViewById<View>(R.id.tv_reduce_time).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_reduce_time).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip's first item must be the contact string from the app's resources.
        assertEquals(app.getString(R.string.wait_dialog_wechat_number), clipboard.primaryClip!!.getItemAt(0).text)

        // invited: the wait screen's check routes on
        UserSession.clear()
        enterCode(toCodeScreen("13900000001"), Backend.server.lastCode("13900000001"))
        // Sign-in finishes asynchronously, so the wait screen is launched only once the session
        // exists and its check sees the invited user.
        idleUntil { UserSession.isLoggedIn() }
        val invitedWait = launch(Intent(app, WaitActivity::class.java))
        // An invited user's wait screen finishes by itself.
        idleUntil { invitedWait.isFinishing }
        assertTrue(invitedWait.isFinishing)
    }

    @Test
    fun quittingTheWaitFallsBackToPhoneLogin() {
        val waitScreen = launch(Intent(app, WaitActivity::class.java))
        // Quit must start the phone login screen and close the wait screen.
        waitScreen.findViewById<View>(R.id.btn_wait_quit).performClick()
        assertEquals(PhoneActivity::class.java.name, screenOf(nextScreen()))
        assertTrue(waitScreen.isFinishing)
    }

    @Test
    fun oneClickEntryAndCodeTipsLeadOn() {
        // Starts the one-click entry, which nextScreen then picks up.
        QuickLoginManager.showOneClickLogin()
        val entry = launch(nextScreen())
        entry.findViewById<View>(R.id.btn_other_phone).performClick()
        assertEquals(PhoneActivity::class.java.name, screenOf(nextScreen()))

        val codeScreen = toCodeScreen("13600000003")
        // The code screen's tv_right opens the tips screen, whose feedback button starts a web
        // screen.
        codeScreen.findViewById<View>(R.id.tv_right).performClick()
        val tips = launch(nextScreen())
        tips.findViewById<View>(R.id.btn_feedback).performClick()
        val web = nextScreen()
        // The web screen receives the code-tips address as its url extra.
        assertEquals(ApiUrls.getCodeTipsUrl(), web.getStringExtra("url"))
    }

    @Test
    fun inviteCodeLeadsToTheWaitScreen() {
        // Built from the class name string rather than a class reference.
        val screen = launch(Intent().setClassName(app, "com.dorvivia.main.invite.code.InviteCodeActivity"))
        val confirm = screen.findViewById<View>(R.id.btn_invite_code)
        // Confirm stays disabled until a code is typed.
        assertFalse(confirm.isEnabled)
        screen.findViewById<EditText>(R.id.et_invite_code).setText("AB12")
        confirm.performClick()
        assertEquals(WaitActivity::class.java.name, screenOf(nextScreen()))
    }

    @Test
    fun regionPickerIndexesByLetterAndSetsThePhoneRegion() {
        val phoneScreen = Robolectric.buildActivity(PhoneActivity::class.java).setup().get()
        phoneScreen.findViewById<View>(R.id.tv_region_no).performClick()
        val picker = launch(nextScreen())
        val list = picker.findViewById<RecyclerView>(R.id.rv_region_list)
        // Lays out the list so view holders exist for the positions read below.
        rows(list)
        val regions = RegionData.INSTANCE.getRegions()
        // each region dials its own country's code
        assertEquals(listOf("227", "998"), listOf("尼日尔", "乌兹别克斯坦").map { name -> regions.single { it.name == name }.number })

        // a letter header sits above the first region of each letter only
        fun headerSpace(position: Int): Int {
            // Fails if the row at position has not been laid out, since its holder is then null.
            val holder = list.findViewHolderForAdapterPosition(position)!!
            // Asks the list's first decoration for the offsets it reserves for this row; a header
            // shows up as top space.
            return Rect().also { list.getItemDecorationAt(0).getItemOffsets(it, holder.itemView, list, RecyclerView.State()) }.top
        }
        // Positions 0 and 1 start with the same letter, so only row 0 has a header.
        assertTrue(headerSpace(0) > 0)
        assertEquals(0, headerSpace(1))

        // touching a letter on the index scrolls to its first region and shows the letter
        val index = picker.findViewById<View>(R.id.cciv_region_list)
        // Lays the index out 260 pixels tall, giving 26 letters 10 pixels each.
        index.layout(0, 0, 24, 260)
        // The middle of C's band: ('C' - 'A') is 2, so 2 × 10 + 5 = 25, between 20 and 30.
        val y = ('C' - 'A') * 10f + 5f
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, y, 0))
        val current = picker.findViewById<TextView>(R.id.tv_region_list_current)
        assertEquals("C", current.text.toString())
        assertEquals(View.VISIBLE, current.visibility)
        // Lays out again after the scroll, so the first visible position is up to date.
        rows(list)
        // The index of the first C region, which the scroll must bring to the top.
        val firstC = regions.indexOfFirst { it.firstChar == 'C' }
        assertEquals(firstC, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, y, 0))
        // Lifting the finger hides the letter again.
        assertEquals(View.INVISIBLE, current.visibility)

        // Picking a region closes the picker, and the phone screen shows that region's code after
        // a plus.
        list.findViewHolderForAdapterPosition(firstC)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        assertEquals("+" + regions[firstC].number, text(phoneScreen, R.id.tv_region_no))
    }
}
