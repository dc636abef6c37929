package com.shierke.shangzuo

import com.dorvivia.base.User
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.api.response.DataPageInfoWrapper
import com.dorvivia.base.factory.ItemProvider
import com.dorvivia.main.AccountApi
import com.dorvivia.main.MiscApi
import com.dorvivia.main.bean.BeanNotification
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's own API calls against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    private val server = Backend.server

    @Before
    fun setUp() {
        resetRouter()
    }

    private val account get() = ApiFactory.create(AccountApi::class.java)

    /** Signs [phone] in with the code the server printed for it and keeps the session. */
    private fun signIn(phone: String): User {
        val number = mapOf("account" to phone, "region" to "86")
        assertEquals("1000", account.sendCode(RequestBodies.toRequestBody(number)).execute().body()!!.returnCode)
        val login = account.login(RequestBodies.toRequestBody(number + ("smsCode" to server.lastCode(phone)))).execute().body()!!
        assertEquals("1000", login.returnCode)
        return login.result!!.also { UserSession.save(it) }
    }


    @Test
    fun signInTakesOnlyTheCodeSentToThatNumber() {
        val number = mapOf("account" to "13700000001", "region" to "86")
        account.sendCode(RequestBodies.toRequestBody(number)).execute()
        val code = server.lastCode("13700000001")
        val wrong = account.login(RequestBodies.toRequestBody(number + ("smsCode" to (if (code == "0000") "1111" else "0000")))).execute().body()!!
        assertNotEquals("1000", wrong.returnCode)
        assertTrue(wrong.errorMessage!!.isNotEmpty())

        val user = signIn("13700000001")
        assertTrue(user.accessToken!!.isNotEmpty())
        assertFalse(user.hasNickname())
        assertEquals("1000", account.getUserInfo(user.uid).execute().body()!!.returnCode)
    }

    private var sessionResets = 0

    @Subscribe
    fun onSessionReset(event: ItemProvider) {
        sessionResets++
    }

    @Test
    fun requestWithoutValidTokenEndsTheSession() {
        UserSession.save(User().apply { uid = "1"; accessToken = "stale"; webId = "stale" })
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

    @Test
    fun pagesCarryListTotalAndLastPage() {
        val me = signIn("13700000002")
        for (uid in listOf("100001", "100002", "100003")) {
            assertEquals("1000", account.addFollow(uid).execute().body()!!.returnCode)
        }
        fun page(offset: Int) = account.getFollowList(RequestBodies.toRequestBody(mapOf("uid" to me.uid, "limit" to 2, "offset" to offset)))
            .execute().body()!!.result!!.pageInfo!!
        val first = page(0)
        assertEquals(listOf(2, 3, false), listOf(first.list!!.size, first.total, first.isLastPage))
        val second = page(2)
        assertEquals(listOf(1, 3, true), listOf(second.list!!.size, second.total, second.isLastPage))
        assertTrue(second.list!!.all { it.followFlag })
    }
}
