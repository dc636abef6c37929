/*
 * Lets the user crop a local image and upload it as the avatar. The path comes from the
 * "image_path" extra; a missing path or file shows a toast and closes the screen. The right-hand
 * text compresses the selected crop into the same file on a worker thread, then starts a
 * PhotoOssUploader upload on the UI thread. Its result is posted to the main handler, and code
 * 1005 with a URL passes that URL to AvatarPresenter, which updates the profile. finish deletes
 * the image file, and onDestroy cancels the upload.
 */
package com.dorvivia.main.user.profile.avatar

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorvivia.base.AppContext
import com.dorvivia.base.activity.MvpActivity
import com.dorvivia.base.api.response.BaseResponse
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.utils.ClickUtils
import com.dorvivia.base.utils.FileManager
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.base.utils.NetworkUtils
import com.dorvivia.main.oss.PhotoOssUploader
import com.dorvivia.main.widget.AvatarModifyView
import com.dorvivia.main.widget.TopLayout
import com.shierke.shangzuo.R
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors

/**
 * 修改头像Activity
 */
@Route(path = "/main/user/profile/avatar/modify")
class ImageModifyActivity : MvpActivity<AvatarPresenter>(), ProfileAvatarView {

    /**
     * Also read by finish to delete the file.
     */
    private var imagePath: String? = null
    /**
     * One uploader per activity, cancelled in onDestroy.
     */
    private val ossManager = PhotoOssUploader()

    override fun initView(savedInstanceState: Bundle?) {
        setContentView(R.layout.main_activity_image_modify)
        window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        setStatusBarColor(Color.TRANSPARENT)
        imagePath = intent?.getStringExtra("image_path")
        // Both null and empty paths stop here, and finish then skips deletion because the path is
        // empty or null.
        if (imagePath.isNullOrEmpty()) {
            ToastHelper.show(R.string.user_image_modify_image_not_exists)
            close()
            return
        }
        val imageFile = File(imagePath!!)

        if (!imageFile.exists()) {
            ToastHelper.show(R.string.user_image_modify_image_not_exists)
            close()
            return
        }

        findViewById<TopLayout>(R.id.top_layout_image_modify)?.setLeftImageClickListener { onBackPressed() }
        findViewById<TopLayout>(R.id.top_layout_image_modify)?.setRightTextClickListener {
            // A tap is dropped when ClickUtils.isClickAllowed() returns false, so it starts no
            // compression or upload.
            if (!ClickUtils.isClickAllowed()) return@setRightTextClickListener
            uploadImage(imageFile)
        }

        // Memory and disk caching are both off, so the picture is not taken from a Glide cache.
        Glide.with(this)
            .load(imagePath)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(findViewById<AvatarModifyView>(R.id.iv_image_modify))
    }

    /**
     * 上传图片到OSS
     * @param fileToUpload 需要上传的图片File
     */
    private fun uploadImage(fileToUpload: File) {
        // The task writes over fileToUpload, the same file the picture was loaded from.
        val saveBitmapTask = SaveBitmapTask(fileToUpload)
        // Compression runs on a worker thread, which ends once the task has run; the upload is
        // started back on the UI thread.
        Executors.newSingleThreadExecutor().apply { execute(saveBitmapTask); shutdown() }
    }

    /**
     * 保存裁剪的图片bitmap到文件后上传OSS
     *
     */
    private inner class SaveBitmapTask(
        private val file: File
    ) : Runnable {

        override fun run() {
            // With no picture shown yet there is nothing to crop, so the file is left as it is.
            val bitmap = findViewById<AvatarModifyView>(R.id.iv_image_modify).getSelectBitmap() ?: return
            // Opening the stream truncates the file before the JPEG is written at quality 95; use
            // closes the stream when the block ends.
            FileOutputStream(file).use { outStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStream)
                if (file.exists()) {
                    runOnUiThread(UploadTask(outStream, bitmap))
                }
            }
        }

        /**
         * 上传图片Task
         */
        private inner class UploadTask(
            private val outStream: FileOutputStream,
            private val bitmap: Bitmap?
        ) : Runnable {

            override fun run() {
                // Loading is shown here and dismissed in handleUploadResult.
                showLoading(true)
                ossManager.upload(file, "avatar") { code, url, originCode, message ->
                    handleUploadResult(code, url, originCode, message)
                }
            }
        }
    }

    private fun handleUploadResult(code: Int, url: String?, originCode: String?, message: String?) {
        // A result that arrives after the activity stops being active is dropped before any UI
        // work, and loading is not dismissed.
        if (!isActive) return
        // The work is posted to the main handler; if getMainHandler() returns null, nothing runs.
        getMainHandler()?.post {
            dismissLoading()

            if (AppContext.isDebuggable()) {
                LogUtils.logInfo("ImageModifyActivity", "onEventMainThread oss upload,file path:$imagePath, code:$code,url:$url")
            }
            // Code 1005 with a URL calls uploadAvatar(url); code 1005 with a null URL shows the
            // generic failure; any other code picks its toast from the branches below.
            if (code == 1005) {
                if (url == null) {
                    ToastHelper.show(R.string.user_image_modify_failure)
                    return@post
                }
                presenter.uploadAvatar(url)
            } else {
                // A server error code shows its message, or nothing if it is null; otherwise no
                // connection shows the network toast, and everything else shows the generic
                // failure.
                if (BaseResponse.isErrorCode(originCode)) {
                    message?.let {
                        ToastHelper.show(it)
                    }
                } else if (!NetworkUtils.isConnected()) {
                    ToastHelper.show(R.string.text_network_not_available)
                } else {
                    ToastHelper.show(R.string.user_image_modify_failure)
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so that no upload outlives the activity.
        ossManager.cancel()
        super.onDestroy()
    }

    override fun createPresenter(): AvatarPresenter {
        return AvatarPresenter()
    }

    /**
     * 删除已经裁剪的图片
     */
    override fun finish() {
        // Each finish with a non-empty path to an existing file deletes that file asynchronously.
        imagePath?.let {
            if (it.isNotEmpty() && File(it).exists()) {
                FileManager.instance.deleteFilesAsync(arrayListOf(it))
            }
        }
        super.finish()
    }

    companion object
}
