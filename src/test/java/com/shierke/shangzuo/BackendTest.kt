/*
 * The test saves a session with a stale token and registers on EventBus, so its @Subscribe method
 * counts TokenInvalidEvent posts. It then makes one request to the stub server and runs the main
 * looper until the callback's onError fires. Finally it checks that the session was cleared and
 * that exactly one reset event was posted.
 */
package com.shierke.shangzuo

import com.dorvivia.base.User
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.api.response.DataPageInfoWrapper
import com.dorvivia.base.factory.TokenInvalidEvent
import com.dorvivia.main.MiscApi
import com.dorvivia.main.bean.BeanNotification
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's own API calls against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    @Before
    fun setUp() {
        resetRouter()
    }

    private var sessionResets = 0

    @Subscribe
    fun onSessionReset(event: TokenInvalidEvent) {
        sessionResets++
    }

    @Test
    fun requestWithoutValidTokenEndsTheSession() {
        UserSession.save(User().apply { uid = "1"; accessToken = "stale"; webId = "stale" })
        // Registration comes after the session is saved and before the request. Unregistering
        // comes before the asserts, so a failing assert does not leave this instance subscribed.
        EventBus.getDefault().register(this)
        var failed = false
        ApiFactory.create(MiscApi::class.java).getNoticeList(RequestBodies.toRequestBody(mapOf("limit" to 10, "offset" to 0)))
            .enqueue(object : HttpCallback<DataPageInfoWrapper<BeanNotification>>(true, false) {
                override fun onError(t: Throwable) {
                    failed = true
                }
            })
        idleUntil { failed }
        EventBus.getDefault().unregister(this)
        assertTrue(failed)
        assertFalse(UserSession.isLoggedIn())
        assertEquals(1, sessionResets)
    }
}
