/*
 * Drives the splash screen's first-start consent dialog and its deep-link handling under
 * Robolectric. setUp clears the agreed flag so every test begins as a first start, and grants the
 * phone-state and storage permissions up front so the path after consent needs no permission
 * prompt. start then builds the splash with an optional data Uri. Room ids from links are read
 * back from DeepLinkManager, and screens the splash starts are taken from the application's
 * started intents.
 */
package com.shierke.shangzuo

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.dorvivia.base.api.ApiUrls
import com.dorvivia.base.AgreementSettings
import com.dorvivia.main.app.DeepLinkManager
import com.dorvivia.main.splash.ServiceProtocolSpan
import com.dorvivia.main.user.login.phone.PhoneActivity
import com.dorvivia.main.splash.SplashActivity
import com.dorvivia.main.web.WebViewActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Before
    fun setUp() {
        resetRouter()
        AgreementSettings.setAgreed(false)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    private fun start(data: String? = null): SplashActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        if (data != null) intent.data = Uri.parse(data)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }


    @Test
    fun firstStartAsksForConsentAndAgreeingLeadsOnToLogin() {
        val activity = start("exampleapp://app.example?roomId=12")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        dialog.findViewById<View>(R.id.btn_privacy_agreement_allow).performClick()
        assertTrue(AgreementSettings.isAgreed())
        assertFalse(dialog.isShowing)
        // Agreeing keeps the link's room id, here 12, pending for later.
        assertEquals(12, DeepLinkManager.getPendingRoomId())
        // permissions granted → one second of splash → no session, no carrier number → phone login
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(PhoneActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }

    @Test
    fun protocolLinkOpensItsPageInTheWebScreen() {
        start()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_privacy_agreement_dialog_message_2)
        val spans = (message.text as Spanned).getSpans(0, message.text.length, ClickableSpan::class.java)
        // substring(10, 16) takes the six characters from index 10, the bracketed title in the
        // message.
        assertEquals("《服务协议》", message.text.substring(10, 16))
        // The span's onClick is called directly; first fails the test if no span of that class is
        // in the text.
        spans.first { it is ServiceProtocolSpan }.onClick(message)

        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, opened.component?.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, opened).setup().get()
        // The web screen loads the service address carried by the intent and shows the title
        // without its brackets.
        assertEquals(ApiUrls.getServiceUrl(), shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("服务协议", web.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(Robolectric.buildActivity(WebViewActivity::class.java).setup().get().isFinishing) // no url
    }

    @Test
    fun denyingConsentCloses() {
        val activity = start()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_agreement_denied).performClick()
        // Denial finishes the splash at once, with no idling, and leaves the flag false.
        assertTrue(activity.isFinishing)
        assertFalse(AgreementSettings.isAgreed())
    }

    @Test
    fun laterStartSkipsTheDialogAndKeepsOnlyValidRoomLinks() {
        AgreementSettings.setAgreed(true)
        start("exampleapp://app.example?roomId=7")
        // With consent stored, no dialog is shown at all in this test.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(7, DeepLinkManager.getPendingRoomId())

        start("exampleapp://app.example?roomId=abc")
        // The non-numeric id also drops the 7 held before, so an invalid link clears the pending
        // room rather than leaving it.
        assertFalse(DeepLinkManager.hasPendingRoomId())
        DeepLinkManager.handleDeepLink(Uri.parse("exampleapp://app.example?roomId=0"))
        // A zero id is not kept, nor is a link with another scheme.
        assertFalse(DeepLinkManager.hasPendingRoomId())
        DeepLinkManager.handleDeepLink(Uri.parse("other://app.example?roomId=5"))
        assertFalse(DeepLinkManager.hasPendingRoomId())
    }
}
