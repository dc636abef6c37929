package com.shierke.shangzuo

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.base.User
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.main.AccountApi
import com.dorvivia.main.notification.NotificationListActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Home, search, notifications and push against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val account get() = ApiFactory.create(AccountApi::class.java)

    @Before
    fun setUp() {
        resetRouter()
    }

    /** Signs [phone] in with the code the server printed for it and keeps the session. */
    private fun signIn(phone: String): User {
        val number = mapOf("account" to phone, "region" to "86")
        account.sendCode(RequestBodies.toRequestBody(number)).execute()
        val login = account.login(RequestBodies.toRequestBody(number + ("smsCode" to Backend.server.lastCode(phone))))
        return login.execute().body()!!.result!!.also { UserSession.save(it) }
    }

    /** The rows a list shows once laid out on a phone-sized screen. */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun aFollowShowsAsANotice() {
        val me = signIn("13500000001")
        signIn("13900000003")
        account.addFollow(me.uid).execute()
        signIn("13500000001")

        val screen = Robolectric.buildActivity(NotificationListActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_notification_list)
        idleUntil { list.adapter!!.itemCount > 0 }
        val row = rows(list).single()
        assertEquals("路人甲", text(row, R.id.tv_notification_title))
        assertEquals("关注了你", text(row, R.id.tv_notification_desc))
        assertEquals("刚刚", text(row, R.id.tv_notification_time))
    }
}
