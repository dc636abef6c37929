/*
 * Lets the user take a photo with the camera or pick one from the gallery, optionally crops and
 * compresses it, and posts the outcome on the default EventBus as an ImageGetterEvent. onCreate
 * reads the options from intent extras and either slides up a bottom sheet or, in capture-only
 * mode, goes straight to the camera permission check. After permission is granted, the camera or
 * gallery app is launched, and onActivityResult moves the image through handleImageFile, the crop
 * step, compressImage and sendResult. Every stage reads and overwrites one temp file whose path
 * comes from getTempFile. Cancel paths post code 2 with a null path, success posts code 1 with the
 * file path, and the failure handlers only finish without posting.
 */
package com.dorvivia.main.image

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorvivia.base.AppContext
import com.dorvivia.base.showGoToSettingsDialog
import com.dorvivia.base.permission.PermissionManager
import com.dorvivia.base.utils.AppSettings
import com.dorvivia.base.utils.FileManager
import com.dorvivia.base.utils.FileProviderUtils
import com.dorvivia.base.utils.IoUtils
import com.dorvivia.base.utils.LogUtils
import com.shierke.shangzuo.R
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.Executors

/**
 * A bottom-sheet activity that runs the whole pick, crop and compress sequence and closes itself
 * once a result or failure is reached.
 */
class ImageGetterActivity : AppCompatActivity() {
    companion object {
        /**
         * Request codes 1001, 1002 and 1003 are chained so they stay distinct, and
         * onActivityResult branches on them; the KEY_ constants are the extra names a caller sets
         * on the launching intent.
         */
        private const val REQUEST_CODE_CAPTURE = 1001
        private const val REQUEST_CODE_GALLERY = REQUEST_CODE_CAPTURE + 1
        private const val REQUEST_CODE_CROP = REQUEST_CODE_GALLERY + 1
        const val KEY_CROP_WIDTH_RATIO: String = "keyCropWidthRatio"
        const val KEY_CROP_HEIGHT_RATIO: String = "keyCropHeightRatio"
        const val KEY_NEED_CROP: String = "keyNeedCrop"
        const val KEY_NEED_COMPRESS: String = "keyNeedCompress"
        const val KEY_COMPRESS_MAX_WIDTH: String = "keyCompressMaxWidth"
        const val KEY_COMPRESS_MAX_HEIGHT: String = "keyCompressMaxHeight"
        const val KEY_TAG: String = "keyTag"
        const val KEY_IMAGE_FILE_NAME: String = "keyImageFileName"
        const val KEY_ONLY_CAPTURE: String = "keyOnlyCapture"
    }

    //只拍照
    private var onlyCapture: Boolean = false

    //是否需要裁剪
    private var needCrop: Boolean = true

    //裁剪宽度比例
    private var cropWidthRatio: Int = 1

    //裁剪高度比例
    private var cropHeightRatio: Int = 1

    //是否需要压缩
    private var needCompress: Boolean = true

    //压缩后最大宽度
    private var compressMaxWidth: Int = 1000

    //压缩后最大高度
    private var compressMaxHeight: Int = 1000

    //标识
    private var imageFileName: String = ""

    //Tag
    private var tag: String = ""

    /**
     * Each getter calls findViewById on every access rather than caching, so these views only
     * resolve after setContentView has run.
     */
    private val ll_image_getter_root: View get() = findViewById(R.id.ll_image_getter_root)
    private val ll_image_getter: View get() = findViewById(R.id.ll_image_getter)
    private val tv_image_getter_capture: TextView? get() = findViewById(R.id.tv_image_getter_capture)
    private val tv_image_getter_gallery: TextView? get() = findViewById(R.id.tv_image_getter_gallery)
    private val tv_image_getter_cancel: TextView? get() = findViewById(R.id.tv_image_getter_cancel)
    private val view_image_getter_space: View? get() = findViewById(R.id.view_image_getter_space)

    /**
     * Extras are read and checked before the layout is inflated, so a rejected launch closes
     * without building any UI or posting any event.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //8.0以下固定竖屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        //数据处理
        needCrop = intent.getBooleanExtra(KEY_NEED_CROP, needCrop)
        if (needCompress) {
            cropWidthRatio = intent.getIntExtra(KEY_CROP_WIDTH_RATIO, cropWidthRatio)
            cropHeightRatio = intent.getIntExtra(KEY_CROP_HEIGHT_RATIO, cropHeightRatio)
        }
        // The max width and height extras are read only when compression stays enabled; otherwise
        // the 1000 defaults remain unused.
        needCompress = intent.getBooleanExtra(KEY_NEED_COMPRESS, needCompress)
        if (needCompress) {
            compressMaxWidth = intent.getIntExtra(KEY_COMPRESS_MAX_WIDTH, compressMaxWidth)
            compressMaxHeight = intent.getIntExtra(KEY_COMPRESS_MAX_HEIGHT, compressMaxHeight)
        }

        // The file name becomes the temp file name, so it must be present and non-empty.
        val fileNameExtra: String? = intent.getStringExtra(KEY_IMAGE_FILE_NAME)
        val tagExtra: String? = intent.getStringExtra(KEY_TAG)
        // A missing tag becomes an empty string, so every posted event carries a non-null tag.
        tag = tagExtra ?: ""
        onlyCapture = intent.getBooleanExtra(KEY_ONLY_CAPTURE, false)
        // A null or empty name finishes right away, which skips the layout and the event, so the
        // caller gets no callback.
        if (fileNameExtra.isNullOrEmpty()) {
            finish()
            return
        } else {
            this.imageFileName = fileNameExtra
        }
        // The layout is set only after validation, and every view getter above depends on it.
        setContentView(R.layout.main_activity_image_getter)

        //界面处理
        // 拍照
        tv_image_getter_capture?.setOnClickListener { requestCapturePermission() }
        // 打开相册
        tv_image_getter_gallery?.setOnClickListener { requestGalleryPermission() }
        // 取消
        tv_image_getter_cancel?.setOnClickListener {
            // Posting the tag and file name with the cancel code lets the caller match the event
            // to its own request.
            EventBus.getDefault().post(ImageGetterEvent.create(2, null, tag, imageFileName))
            slideOutAndFinish()
        }
        // 取消
        view_image_getter_space?.setOnClickListener {
            EventBus.getDefault().post(ImageGetterEvent.create(2, null, tag, imageFileName))
            slideOutAndFinish()
        }
        // In capture-only mode the sheet is hidden over a faint backdrop and the camera permission
        // flow starts at once.
        if (onlyCapture) {
            ll_image_getter_root.setBackgroundColor(Color.parseColor("#0F000000"))
            ll_image_getter.visibility = View.GONE
            requestCapturePermission()
        } else {
            ll_image_getter_root.setBackgroundColor(Color.parseColor("#B2000000"))
            ll_image_getter.visibility = View.VISIBLE
            // The post defers the work until layout, so height is known; a 400 px sheet starts 400
            // px down and slides to 0 over 300 ms.
            ll_image_getter_root.post {
                ll_image_getter.translationY = ll_image_getter.height.toFloat()
                ll_image_getter.animate().translationY(0f).setDuration(300).start()
            }
        }
    }

    /**
     * Storage permissions are checked first, and only the denied ones are requested. A second
     * refusal opens the settings dialog, and if the activity is already closing, the cancel event
     * is posted instead.
     */
    private fun requestGalleryPermission() {
        val permissions = arrayListOf<String>()
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        PermissionManager
                .checkPermissionsAsync(this, permissions) { denied, granted ->
                    if (isDestroyed || isFinishing) {
                        EventBus.getDefault().post(ImageGetterEvent.create(2, null, tag, imageFileName))
                        return@checkPermissionsAsync
                    }
                    when (granted) {
                        true -> {
                            startGalleryPick()
                        }
                        false -> {
                            PermissionManager
                                    .requestPermissions(this, denied) { _, grantedNow ->
                                        if (isDestroyed || isFinishing) {
                                            EventBus.getDefault().post(ImageGetterEvent.create(2, null, tag, imageFileName))
                                            return@requestPermissions
                                        }
                                        if (grantedNow) startGalleryPick()
                                        else showGoToSettingsDialog()
                                    }
                        }
                    }
                }
    }

    /**
     * Same flow as the gallery check with CAMERA added, ending in startTakePhoto once all three
     * permissions are held.
     */
    private fun requestCapturePermission() {
        val permissions = arrayListOf<String>()
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.CAMERA)
        PermissionManager
                .checkPermissionsAsync(this, permissions) { denied, granted ->
                    if (isDestroyed || isFinishing) {
                        EventBus.getDefault().post(ImageGetterEvent.create(2, null, tag, imageFileName))
                        return@checkPermissionsAsync
                    }
                    when (granted) {
                        true -> {
                            startTakePhoto()
                        }
                        false -> {
                            PermissionManager
                                    .requestPermissions(this, denied) { _, grantedNow ->
                                        if (isDestroyed || isFinishing) {
                                            EventBus.getDefault().post(ImageGetterEvent.create(2, null, tag, imageFileName))
                                            return@requestPermissions
                                        }
                                        if (grantedNow) startTakePhoto()
                                        else showGoToSettingsDialog()
                                    }
                        }
                    }
                }
    }

    /**
     * Builds the path "<imageFileName>.jpg" in the upload directory (e.g. "avatar" gives
     * avatar.jpg) without creating the file. It returns null when the directory is null or absent,
     * and each stage calls it again so all of them agree on one path.
     */
    private fun getTempFile(): File? {
        var tempDir = FileManager.instance.getImageUploadDir()
        if (tempDir != null && tempDir.exists()) {
            return File(tempDir, "$imageFileName.jpg")
        }
        return null
    }

    //请求拍照
    private fun startTakePhoto() {
        LogUtils.logInfo("ImageGetter", "startTakePhoto - 开始")

        // Without a usable directory the camera is never launched and the activity just finishes.
        var tempFile = getTempFile()
        if (tempFile == null) {
            onCaptureUnavailable()
            return
        }
        // A FileProvider content URI with read and write grant flags lets the camera app write the
        // photo directly into the temp file.
        val uri = FileProviderUtils.getUriForFile(AppContext.getContext(), tempFile)
        LogUtils.logInfo("ImageGetter", "startTakePhoto - filePath:${tempFile.absolutePath},uri:${uri}")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        FileProviderUtils.addPermissionFlags(intent, read = true, write = true)
        // Checking that some app resolves the intent avoids launching an unhandled intent; with no
        // camera app the activity finishes.
        if (AppSettings.isIntentAvailable(this, intent)) {
            startActivityForResult(intent, REQUEST_CODE_CAPTURE)
        } else onCameraMissing()
    }

    //请求打开相册
    private fun startGalleryPick() {
        // The pick targets external image content; the temp file is checked before launch so a
        // returned pick always has a destination for the copy.
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        if (AppSettings.isIntentAvailable(this, intent)) {
            if (getTempFile() == null) {
                onGalleryUnavailable()
                return
            }
            startActivityForResult(intent, REQUEST_CODE_GALLERY)
        } else onGalleryMissing()
    }

    /**
     * Crops the file in place, with input and output being the same temp file. It returns false
     * when no app handles the crop action, and handleImageFile then falls back to compressing the
     * uncropped image. Ratios 16 and 9 become aspectX 16 and aspectY 9.
     */
    private fun cropImage(tempFile: File, resultCode: Int): Boolean {
        val uri = FileProviderUtils.getUriForFile(this, tempFile)
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", cropWidthRatio)
        intent.putExtra("aspectY", cropHeightRatio)
        intent.putExtra("scale", true)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile))
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true)
        FileProviderUtils.addPermissionFlags(intent, read = true, write = true)
        if (AppSettings.isIntentAvailable(this, intent)) {
            startActivityForResult(intent, resultCode)
        } else return false
        return true
    }

    /**
     * Slides the sheet down by its own height, then finishes; finish runs on both end and cancel
     * so an interrupted animation still closes the activity.
     */
    private fun slideOutAndFinish() {
        ll_image_getter.animate().translationY(ll_image_getter.height.toFloat()).setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator) {
                        this@ImageGetterActivity.finish()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        this@ImageGetterActivity.finish()
                    }
                }).start()
    }

    /**
     * Back posts the cancel event before closing, so the caller hears about it like any other
     * cancel.
     */
    override fun onBackPressed() {
        EventBus.getDefault().post(ImageGetterEvent.create(2, null, tag, imageFileName))
        slideOutAndFinish()
        super.onBackPressed()
    }

    /**
     * Passing 0 and 0 suppresses the system close transition, leaving only the sheet's own slide.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Successful results advance the temp file through the pipeline; non-OK results are handled
     * per request in the else branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // The camera wrote straight into the temp file, so its existence is the only check
                // needed that a photo was taken.
                REQUEST_CODE_CAPTURE -> {
                    ll_image_getter?.visibility = View.GONE
                    val file = getTempFile()
                    if (file != null && file.exists()) {
                        handleImageFile(file)
                    } else onNoImage()
                }
                REQUEST_CODE_GALLERY -> {
                    ll_image_getter?.visibility = View.GONE
                    // A gallery result without a data URI means nothing was chosen, and the
                    // activity finishes.
                    if (intent == null || intent.data == null) {
                        onNoImage()
                    } else {
                        // The content URI is resolved to a file path so the picked image can be
                        // copied into the shared temp file.
                        val path = UriPathResolver.getPath(this, intent.data)
                        val tempFile = getTempFile()
                        if (tempFile == null || path == null) {
                            onPickFailed()
                        } else {
                            // Copy off the UI thread, then continue on it. A failed copy leaves
                            // no file at the temp path, so handleImageFile's existence check
                            // ends the pick.
                            val executor = Executors.newSingleThreadExecutor()
                            executor.execute {
                                copyFile(path, tempFile)
                                runOnUiThread {
                                    handleImageFile(tempFile)
                                }
                            }
                            // shutdown lets the queued copy run to completion and then releases
                            // the thread; it does not cancel the task.
                            executor.shutdown()
                        }
                    }
                }
                // A successful crop has overwritten the temp file, so it goes straight to
                // compression.
                REQUEST_CODE_CROP -> {
                    val file = getTempFile()
                    if (file != null && file.exists()) {
                        compressImage(file)
                    } else onNoImage()
                }
            }
        } else {
            when (requestCode) {
                REQUEST_CODE_CAPTURE -> {
                    // A cancelled camera closes the activity only in capture-only mode, where no
                    // sheet is shown to return to; otherwise the sheet stays open.
                    if (onlyCapture) {
                        finish()
                    }
                }
                // A cancelled gallery pick leaves the sheet open for another choice.
                REQUEST_CODE_GALLERY -> {
                }
                // A cancelled or failed crop still compresses whatever the temp file holds, which
                // is the uncropped capture or copy.
                REQUEST_CODE_CROP -> {
                    val file = getTempFile()
                    if (file != null && file.exists()) {
                        compressImage(file)
                    } else onNoImage()
                }
            }
        }
    }

    /**
     * A missing file ends the flow here; otherwise the file goes to cropping when enabled, or
     * directly to compression.
     */
    private fun handleImageFile(tempFile: File) {
        if (!tempFile.exists()) {
            onNoImage()
            return
        }
        if (needCrop) {
            if (!cropImage(tempFile, REQUEST_CODE_CROP)) {
                compressImage(tempFile)
            }
        } else {
            compressImage(tempFile)
        }
    }

    /**
     * Compression runs on a background thread and overwrites the file in place; the result or
     * failure is delivered back on the UI thread, where the event is posted and the activity
     * finishes.
     */
    private fun compressImage(tempFile: File) {
        if (!tempFile.exists()) {
            onNoImage()
            return
        }
        if (needCompress) {
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                // The smaller limit is the single size bound, so 1000 and 800 give 800.
                val maxSize = Math.min(compressMaxWidth, compressMaxHeight)
                ImageCompressor(tempFile.absolutePath,
                        tempFile.absolutePath, maxSize).compress()
                // Existence after compression decides between reporting success and finishing
                // silently.
                if (tempFile.exists()) {
                    runOnUiThread {
                        sendResult(tempFile)
                    }
                } else {
                    runOnUiThread {
                        onNoImage()
                    }
                }
            }
            executor.shutdown()
        } else {
            sendResult(tempFile)
        }
    }


    /**
     * Streams the source into the destination in 1 KB chunks until read signals end of input, and
     * closes both streams in the finally block whether or not the copy succeeded.
     */
    private fun copyFile(srcFile: String, destFile: File) {
        var fis: FileInputStream? = null
        var fos: FileOutputStream? = null
        try {
            fis = FileInputStream(File(srcFile))
            fos = FileOutputStream(destFile)
            val buffer = ByteArray(1024)
            var size = fis.read(buffer)
            while (size > 0) {
                fos.write(buffer, 0, size)
                size = fis.read(buffer)
            }
            fos.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            // Neither a partial copy nor an earlier image at the same path is taken as the result.
            destFile.delete()
        } finally {
            IoUtils.close(fis)
            IoUtils.close(fos)
        }
    }

    /**
     * Each failure handler below only finishes, posting no event, so the caller receives no
     * callback for these cases.
     */
    private fun onCaptureUnavailable() {
        finish()
    }

    private fun onGalleryUnavailable() {
        finish()
    }

    private fun onCameraMissing() {
        finish()
    }

    private fun onGalleryMissing() {
        finish()
    }

    private fun onPickFailed() {
        finish()
    }

    private fun onNoImage() {
        finish()
    }

    /**
     * The success event carries code 1 and the absolute path of the finished temp file, after
     * which the activity closes.
     */
    private fun sendResult(tempFile: File) {
        EventBus.getDefault().post(ImageGetterEvent.create(1, tempFile.absolutePath, tag, imageFileName))
        finish()
    }

}
