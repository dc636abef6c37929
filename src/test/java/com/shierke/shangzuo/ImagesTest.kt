/*
 * Drives the picture features under Robolectric. It covers a new user's path from nickname through
 * a gallery pick, compression, the modify screen and upload to the wait screen. It also checks the
 * uploader's error codes, a picker that ends with no picture when the picked file can't be read,
 * and how the upload-image cell routes its clicks. Each test starts from resetRouter and
 * installGallery in setUp, then signs in and launches screens. It reads the Intent the app started
 * next with nextScreen and pumps the main looper with idleUntil until an asynchronous result
 * lands. UserSession is shared state that tests sign into and clear.
 */
package com.shierke.shangzuo

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.graphics.BitmapFactory
import android.provider.DocumentsContract
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.base.UserSession
import com.dorvivia.base.utils.FileManager
import com.dorvivia.main.image.ImageGetterActivity
import com.dorvivia.main.oss.PhotoOssUploader
import com.dorvivia.main.user.login.setting.avatar.SettingAvatarActivity
import com.dorvivia.main.user.login.setting.nickname.SettingNickNameActivity
import com.dorvivia.main.user.login.wait.WaitActivity
import com.dorvivia.main.user.profile.avatar.ImageModifyActivity
import com.dorvivia.main.widget.imageupload.UploadImageAdapter
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pictures: the gallery pick, uploads through the COS stand-in, the avatar screens. */
@RunWith(RobolectricTestRunner::class)
class ImagesTest {
    /**
     * A getter, so each use reads the application of the test now running rather than one captured
     * when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so routing and gallery setup from an earlier test does not carry
     * over.
     */
    @Before
    fun setUp() {
        resetRouter()
        installGallery()
    }

    /**
     * Opens the URL and fails the test unless the server answers 200; the connection is returned
     * so the caller can read headers such as the content type.
     */
    private fun fetch(url: String) = (URL(url).openConnection() as HttpURLConnection).also { assertEquals(200, it.responseCode) }

    @Test
    fun newUserGoesFromNicknameThroughAPhotoOfTheirOwnToTheWaitScreen() {
        signIn("13611110001")
        val nickname = launch(Intent(app, SettingNickNameActivity::class.java))
        nickname.findViewById<EditText>(R.id.et_setting_nickname).setText("画家")
        nickname.findViewById<View>(R.id.btn_setting_nickname_next).performClick()
        val avatarScreen = launch(nextScreen())
        val completed = avatarScreen.findViewById<View>(R.id.btn_setting_avatar_completed)
        // Completed stays disabled while there is no avatar; the same view object is checked again
        // after the upload.
        assertFalse(completed.isEnabled)

        avatarScreen.findViewById<View>(R.id.tv_setting_avatar).performClick()
        pickFromGallery()
        val modify = nextScreen()
        assertEquals(ImageModifyActivity::class.java.name, modify.component!!.className)
        // compressed to the picker's bound, 1600 on the longer side
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds set, only the dimensions are read into size and no bitmap is
        // allocated.
        BitmapFactory.decodeFile(modify.getStringExtra("image_path"), size)
        // The height keeps the source's aspect: a 3:2 picture scaled to 1600 wide gives 1600 × 2 /
        // 3 ≈ 1066.7, rounded to 1067.
        assertEquals(1600 to 1067, size.outWidth to size.outHeight)

        val modifyScreen = launch(modify)
        // Confirming before the drawable is set does not finish the screen, so wait for the
        // picture first.
        idleUntil { modifyScreen.findViewById<ImageView>(R.id.iv_image_modify).drawable != null }
        modifyScreen.findViewById<View>(R.id.tv_right).performClick()
        // The session's photo is read only after the screen has finished, which is when this test
        // expects the uploaded URL to be there.
        idleUntil { modifyScreen.isFinishing }
        val photo = UserSession.getUser().userInfo!!.photo!!
        // The stored URL must be served back as JPEG, so the bytes really reached the server.
        assertEquals("image/jpeg", fetch(photo).contentType)
        // EventAvatarUpdate refreshed the onboarding screen
        assertTrue(completed.isEnabled)
        completed.performClick()
        assertEquals(WaitActivity::class.java.name, nextScreen().component!!.className)
    }

    @Test
    fun anUploadOfAMissingFileOrWithoutASessionGivesItsCode() {
        signIn("13611110002")
        // A blocking queue lets the callback hand its result to the test from whichever thread
        // calls it.
        val results = LinkedBlockingQueue<Pair<Int, String?>>()
        // Starts one upload, pumps the looper until the callback has reported, then takes that
        // single result.
        fun upload(f: File): Pair<Int, String?> {
            PhotoOssUploader().upload(f, "report") { code, url, _, _ -> results.add(code to url) }
            idleUntil { results.isNotEmpty() }
            return results.poll()!!
        }
        // A file that does not exist is expected to give code 1001 and no URL.
        assertEquals(1001 to null, upload(File(app.cacheDir, "missing.jpg")))
        // With the session cleared, the next upload is expected to give 1003 and no URL, even for
        // a file in the cache dir.
        UserSession.clear()
        assertEquals(1003 to null, upload(File(app.cacheDir, "photo.jpg")))
    }

    @Test
    fun aPickThatCannotBeReadEndsThePickerWithNoPicture() {
        signIn("13611110003")
        val screen = launch(Intent(app, SettingAvatarActivity::class.java))
        // the gallery's file can't be read, and an earlier picture sits at the picker's path
        screen.findViewById<View>(R.id.tv_setting_avatar).performClick()
        // Reads the file name the avatar screen handed to the picker, so the earlier picture can
        // be placed exactly where the picker will look.
        val name = shadowOf(app).peekNextStartedActivity().getStringExtra(ImageGetterActivity.KEY_IMAGE_FILE_NAME)
        // Moving photo.jpg does two things: it leaves the gallery's file unreadable and puts an
        // old picture at the picker's path. The assert makes sure the rename happened.
        assertTrue(File(app.cacheDir, "photo.jpg").renameTo(File(FileManager.instance.getImageUploadDir(), "$name.jpg")))
        pickFromGallery()
        // No screen is started, so the old picture at the picker's path was not passed on as the
        // pick.
        assertNull(shadowOf(app).nextStartedActivity)

        // a file from Downloads, whose document id is not a number
        val downloads = "com.android.providers.downloads.documents"
        // Registers a documents provider under the downloads authority, so a lookup of that
        // authority resolves.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
                ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = downloads } })
        screen.findViewById<View>(R.id.tv_setting_avatar).performClick()
        val picker = launch(nextScreen())
        picker.findViewById<View>(R.id.tv_image_getter_gallery).performClick()
        // The document id "msf:12" is not a number; the picker is expected to finish and start no
        // other screen.
        shadowOf(picker).receiveResult(nextScreen(), Activity.RESULT_OK, Intent().setData(DocumentsContract.buildDocumentUri(downloads, "msf:12")))
        assertTrue(picker.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anImageCellReportsItsDeleteButtonAsADeleteAndAPictureTapAsATap() {
        val taps = mutableListOf<String>()
        // An editable adapter with one picture, so row 0 is that picture's cell.
        val adapter = UploadImageAdapter(app, true).apply { setItems(arrayListOf("a.jpg")) }
        adapter.setCallback(object : UploadImageAdapter.ItemActionListener {
            override fun onAddClicked() {}
            override fun onImageClicked(item: String) { taps.add("image $item") }
            override fun onDeleteClicked(item: String) { taps.add("delete $item") }
        })
        // The adapter sits on a real RecyclerView with a layout manager, so rows can lay out and
        // bind the cell views.
        val cell = rows(RecyclerView(app).also { it.layoutManager = LinearLayoutManager(app); it.adapter = adapter })[0]
        cell.findViewById<View>(R.id.iv_upload_image_delete).performClick()
        cell.findViewById<View>(R.id.iv_upload_image_item).performClick()
        // Order matters: delete was clicked first, and each click reached only its own callback.
        assertEquals(listOf("delete a.jpg", "image a.jpg"), taps)
    }
}
