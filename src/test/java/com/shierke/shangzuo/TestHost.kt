package com.shierke.shangzuo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.User
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.main.AccountApi
import com.dorvivia.main.room.manager.RoomManager
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

private var testsStarted = 0L

/** ARouter keeps the first Application it saw; each Robolectric test has a new one. */
fun resetRouter() {
    // the device clock runs on from test to test, as taps are debounced against it
    SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + Duration.ofHours(++testsStarted).toMillis())
    Backend.server // up before any call, so Retrofit answers on the main looper
    ARouter.openDebug()
    ARouter.getInstance().destroy()
    ARouter.init(RuntimeEnvironment.getApplication())
    // as on a device, a screen the manifest does not declare can't be started
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
}

/** [resetRouter], with no room joined and the microphone granted; no screen of an earlier test listens to the room. */
fun resetRooms() {
    resetRouter()
    RoomManager.release()
    RoomManager.eventHandler.clearDelegates()
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
}

/** Runs the main looper until [done], or [millis] have passed, while worker threads and the backend answer. */
fun idleUntil(millis: Long = 5000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + millis
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** Signs [phone] in with the code the backend sent it, and keeps the session as the app does. */
fun signIn(phone: String): User {
    val account = ApiFactory.create(AccountApi::class.java)
    val number = mapOf("account" to phone, "region" to "86")
    account.sendCode(RequestBodies.toRequestBody(number)).execute()
    val login = account.login(RequestBodies.toRequestBody(number + ("smsCode" to Backend.server.lastCode(phone)))).execute()
    return login.body()!!.result!!.also { UserSession.save(it) }
}

/** The next screen the app started, waiting for it if a server answer has to come first. */
fun nextScreen(): Intent {
    var intent: Intent? = null
    idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
    return intent!!
}

/** Starts the screen [intent] names, as Android would. */
fun launch(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

/** A tap once the tap debounce of the last one has passed. */
fun tap(view: View) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    view.performClick()
}
