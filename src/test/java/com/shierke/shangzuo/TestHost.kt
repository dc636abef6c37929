/*
 * Shared helpers for the Robolectric tests: per-test setup, waiting on the main looper while
 * worker threads answer, and signing in through the backend. They also start the screens the app
 * started, tap with the debounce passed, and lay out list rows. A fake gallery feeds a photo to
 * the image picker. resetRouter, or resetRooms, which calls it, must run before any screen is
 * built, and installGallery must come before pickFromGallery. testsStarted is top-level state kept
 * across every call to resetRouter.
 */
package com.shierke.shangzuo

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.User
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.main.AccountApi
import com.dorvivia.main.room.manager.RoomManager
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * With n calls made, the clock is set to uptime plus n hours; the third call adds 3 × 3,600,000 =
 * 10,800,000 ms.
 */
private var testsStarted = 0L

/** ARouter keeps the first Application it saw; each Robolectric test has a new one. */
fun resetRouter() {
    // the device clock runs on from test to test, as taps are debounced against it
    SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + Duration.ofHours(++testsStarted).toMillis())
    Backend.server // up before any call, so Retrofit answers on the main looper
    ARouter.openDebug()
    // ARouter's destroy only resets its init state in debug mode, which is why openDebug is called
    // first; otherwise the next init would keep the old Application.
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
    // Each round runs due main-looper tasks over 50 ms of looper time, then sleeps 10 ms of real
    // time so worker threads and the backend can answer. done is checked first, so a condition
    // already true costs no idling, and a timeout returns silently for the caller's assertions to
    // catch.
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
    // The login body adds the code the backend recorded for this phone to the same account and
    // region 86.
    val login = account.login(RequestBodies.toRequestBody(number + ("smsCode" to Backend.server.lastCode(phone)))).execute()
    // !! fails the test when login returns no user; the user is returned so a test can save that
    // session again later.
    return login.body()!!.result!!.also { UserSession.save(it) }
}

/** The next screen the app started, waiting for it if a server answer has to come first. */
fun nextScreen(): Intent {
    var intent: Intent? = null
    idleUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
    // Each call takes one started intent from the queue; !! fails the test if none appears within
    // five seconds.
    return intent!!
}

/** Starts the screen [intent] names, as Android would. */
fun launch(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

/** A tap once the tap debounce of the last one has passed. */
fun tap(view: View) {
    // One second of looper time also moves on the clock the debounce reads, and runs what the last
    // tap queued, before this click.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    view.performClick()
}

/** The views of [list]'s rows, once laid out on a phone-sized screen. */
fun rows(list: RecyclerView): List<View> {
    // A RecyclerView makes row views only once measured and laid out; at 480 by 800 pixels only
    // the rows that fit are returned, the first row at index 0.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 800)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** The gallery app's provider: every Uri resolves to the photo in the cache folder. */
class Gallery : ContentProvider() {
    override fun onCreate() = true
    /**
     * Ignores the Uri, projection and selection: the one row's DATA column is always the path of
     * photo.jpg in the app's cache folder.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(File(context!!.cacheDir, "photo.jpg").path)) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** A gallery app that answers the picker's pick with a 3000×2000 photo, and the storage permissions granted. */
fun installGallery() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // The authority gallery.test matches the content Uri pickFromGallery returns, so the app's
    // query reaches Gallery.
    Robolectric.setupContentProvider(Gallery::class.java, "gallery.test")
    val galleryApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery.test"; name = "Pick" } }
    shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), galleryApp)
    // A plain 3000 by 2000 JPEG written with the JVM's ImageIO, the file Gallery's query points
    // at.
    ImageIO.write(BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "jpg", File(app.cacheDir, "photo.jpg"))
}

/** In the picker just started, chooses the gallery, where the user picks the photo. */
fun pickFromGallery() {
    val picker = launch(nextScreen())
    picker.findViewById<View>(R.id.tv_image_getter_gallery).performClick()
    val pick = nextScreen()
    assertEquals(Intent.ACTION_PICK, pick.action)
    // Hands the picker a RESULT_OK answer to its pick, carrying the gallery Uri, then waits for
    // the picker to finish.
    shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery.test/images/1")))
    idleUntil { picker.isFinishing }
}
