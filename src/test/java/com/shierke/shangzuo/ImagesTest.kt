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
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.dorvivia.base.UserSession
import com.dorvivia.main.image.AbsImageGetter
import com.dorvivia.main.image.ImageGetter
import com.dorvivia.main.oss.PhotoOssUploader
import com.dorvivia.main.user.login.setting.avatar.SettingAvatarActivity
import com.dorvivia.main.user.login.setting.nickname.SettingNickNameActivity
import com.dorvivia.main.user.login.wait.WaitActivity
import com.dorvivia.main.user.profile.avatar.ImageModifyActivity
import com.dorvivia.main.widget.imageupload.UploadImageRecyclerView
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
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

/** Pictures: the gallery pick, uploads through the COS stand-in, the avatar screens, a form's image list. */
@RunWith(RobolectricTestRunner::class)
class ImagesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The gallery app's provider: every Uri resolves to the photo in the cache folder. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(File(context!!.cacheDir, "photo.jpg").path)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        resetRouter()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(Gallery::class.java, "gallery.test")
        val galleryApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery.test"; name = "Pick" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*"), galleryApp)
        ImageIO.write(BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "jpg", File(app.cacheDir, "photo.jpg"))
    }

    /** In the picker just started, chooses the gallery, where the user picks the photo. */
    private fun pickFromGallery() {
        val picker = launch(nextScreen())
        picker.findViewById<View>(R.id.tv_image_getter_gallery).performClick()
        val pick = nextScreen()
        assertEquals(Intent.ACTION_PICK, pick.action)
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery.test/images/1")))
        idleUntil { picker.isFinishing }
    }

    private fun fetch(url: String) = (URL(url).openConnection() as HttpURLConnection).also { assertEquals(200, it.responseCode) }

    @Test
    fun newUserGoesFromNicknameThroughAPhotoOfTheirOwnToTheWaitScreen() {
        signIn("13611110001")
        val nickname = launch(Intent(app, SettingNickNameActivity::class.java))
        nickname.findViewById<EditText>(R.id.et_setting_nickname).setText("画家")
        nickname.findViewById<View>(R.id.btn_setting_nickname_next).performClick()
        val avatarScreen = launch(nextScreen())
        val completed = avatarScreen.findViewById<View>(R.id.btn_setting_avatar_completed)
        assertFalse(completed.isEnabled)

        avatarScreen.findViewById<View>(R.id.tv_setting_avatar).performClick()
        pickFromGallery()
        val modify = nextScreen()
        assertEquals(ImageModifyActivity::class.java.name, modify.component!!.className)
        // compressed to the picker's bound, 1600 on the longer side
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(modify.getStringExtra("image_path"), size)
        assertEquals(1600 to 1067, size.outWidth to size.outHeight)

        val modifyScreen = launch(modify)
        idleUntil { modifyScreen.findViewById<ImageView>(R.id.iv_image_modify).drawable != null }
        modifyScreen.findViewById<View>(R.id.tv_right).performClick()
        idleUntil { modifyScreen.isFinishing }
        val photo = UserSession.getUser().userInfo!!.photo!!
        assertEquals("image/jpeg", fetch(photo).contentType)
        // EventAvatarUpdate refreshed the onboarding screen
        assertTrue(completed.isEnabled)
        completed.performClick()
        assertEquals(WaitActivity::class.java.name, nextScreen().component!!.className)
    }

    @Test
    fun uploadServesTheFileBackAndFailuresGiveTheirCodes() {
        signIn("13611110002")
        val file = File(app.cacheDir, "note.png").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val results = LinkedBlockingQueue<Pair<Int, String?>>()
        fun upload(f: File): Pair<Int, String?> {
            PhotoOssUploader().upload(f, "report") { code, url, _, _ -> results.add(code to url) }
            idleUntil { results.isNotEmpty() }
            return results.poll()!!
        }
        val (code, url) = upload(file)
        assertEquals(1005, code)
        assertArrayEquals(file.readBytes(), fetch(url!!).inputStream.readBytes())

        assertEquals(1001 to null, upload(File(app.cacheDir, "missing.jpg")))
        UserSession.clear()
        assertEquals(1003 to null, upload(file))
    }

    @Test
    fun aCancelledPickIsNoSuccessAndFormImagesAreUploadedListedAndRemoved() {
        signIn("13611110003")
        val host = Robolectric.buildActivity(SettingAvatarActivity::class.java).setup().get()
        val images = UploadImageRecyclerView(host, null)
        host.setContentView(images)
        fun cell(position: Int): View {
            images.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            images.layout(0, 0, 480, 400)
            return images.findViewHolderForAdapterPosition(position)!!.itemView
        }

        // a cancelled pick is reported neither as success nor as an image
        val heard = arrayListOf<Any>()
        ImageGetter(host, object : AbsImageGetter.ImageGetterCallback {
            override fun onImageReady(file: File, imageTypeName: String?) { heard.add(file) }
            override fun onResult(result: Boolean) { heard.add(result) }
        }).startImageGetter()
        launch(nextScreen()).findViewById<View>(R.id.tv_image_getter_cancel).performClick()
        assertTrue(heard.isEmpty())

        cell(0).findViewById<View>(R.id.iv_upload_image_add).performClick()
        pickFromGallery()
        idleUntil { images.getImageUrlList().isNotEmpty() }
        fetch(images.getImageUrlList().single())
        assertEquals(2, images.adapter!!.itemCount)

        cell(0).findViewById<View>(R.id.iv_upload_image_delete).performClick()
        assertTrue(images.getImageUrlList().isEmpty())
        assertEquals(1, images.adapter!!.itemCount)
    }
}
