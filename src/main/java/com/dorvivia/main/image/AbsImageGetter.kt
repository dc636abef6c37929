/*
 * Launches ImageGetterActivity with crop and compression options, then listens on the main thread
 * for ImageGetterEvents whose tag and file name match the request made by startImageGetter. A
 * ready event whose file exists goes through processImage, which subclasses may override and which
 * by default hands the file to the callback. Success and failure events go straight to onResult.
 * The instance registers with EventBus when it is constructed, so release must be called to
 * unregister it, drop pending handler work and clear the upload directory.
 */
package com.dorvivia.main.image

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.utils.FileManager
import com.dorvivia.base.utils.LogUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * 获取相册或者拍照图片
 */
abstract class AbsImageGetter(private val type: Int,
                              val activity: BaseActivity,
                              val callback: ImageGetterCallback?) {
    //类型 0 和 1 都使用 avatar 标签，其他类型没有标签
    private var tag: String? = when (type) {
        0, 1 -> "avatar"
        else -> null
    }

    /**
     * Registration starts at construction, so the instance receives events from then on until
     * release unregisters it.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    protected val handler = Handler(Looper.getMainLooper())
    /**
     * Holds every ready image path received; it is only used by release to decide whether the
     * upload directory needs clearing.
     */
    private val filePaths = ArrayList<String>()
    /**
     * Set again by each startImageGetter call, so events that belong to an earlier request stop
     * matching.
     */
    private var imageFileName: String? = null

    /**
     * 返回的图片通过callback返回
     */
    interface ImageGetterCallback {
        fun onImageReady(file: File, imageUrl: String?)
        fun onResult(result: Boolean)
    }

    open fun release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Passing null removes all pending callbacks and messages on handler, including any posted
        // by subclasses.
        handler.removeCallbacksAndMessages(null)
        if (filePaths.isNotEmpty()) {
            FileManager.instance.clearImageUploadDirAsync()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ImageGetterEvent) {
        // Both checks must pass, so several getters can be alive at once and each reacts only to
        // its own request.
        if (event.tag != tag) return
        if (event.imageFileName != imageFileName) return
        val result = event.type
        LogUtils.logInfo("ImageGetter", "onEventMainThread event type:$result," + event.filePath)

        when (result) {
            //成功
            2 -> {
                callback?.onResult(true)
            }
            //失败
            3 -> {
                callback?.onResult(false)
            }

            //图片已就绪
            1 -> {
                val filePath = event.filePath
                if (filePath == null) {
                    callback?.onResult(false)
                    return
                }

                // The path is recorded before the existence check, so release still clears the
                // directory when the file turns out to be missing.
                filePaths.add(filePath)
                val file = File(filePath)
                if (!file.exists()) {
                    callback?.onResult(false)
                    return
                }
                processImage(file, event.tag)
            }
        }
    }

    /**
     * 如果获取图片后，需要对图片做一些加工，可以重载此方法
     */
    protected open fun processImage(file: File, imageTypeName: String) {
        LogUtils.logInfo("ImageGetter", "AbsImageGetter # processImage:" + file.absolutePath + "," + imageTypeName)
        callback?.onImageReady(file, null)
    }

    /**
     *
     * @param needCrop 是否需要裁剪
     * @param cropWidthRatio 裁剪宽度比例
     * @param cropHeightRatio 裁剪高度比例
     * @param needCompress 是否需要压缩
     * @param compressMaxWidth 压缩最大宽度
     * @param compressMaxHeight 压缩最大高度
     * @param onlyCapture 仅仅只是通过拍照的方式
     */
    fun startImageGetter(needCrop: Boolean = false,
                         cropWidthRatio: Int = 1,
                         cropHeightRatio: Int = 1,
                         needCompress: Boolean = true,
                         compressMaxWidth: Int = 1600,
                         compressMaxHeight: Int = 1600,
                         onlyCapture: Boolean = false) {
        // For example, tag avatar at 12345 ms gives avatar-12345; a null tag is concatenated as
        // the text null, giving null-12345.
        this.imageFileName = tag + "-" + System.currentTimeMillis()
        val start = Intent(activity, ImageGetterActivity::class.java)
        start.putExtra("keyImageFileName", imageFileName)
        start.putExtra("keyTag", tag)
        start.putExtra("keyNeedCompress", needCompress)
        start.putExtra("keyCompressMaxWidth", compressMaxWidth)
        start.putExtra("keyCompressMaxHeight", compressMaxHeight)
        start.putExtra("keyNeedCrop", needCrop)
        start.putExtra("keyCropWidthRatio", cropWidthRatio)
        start.putExtra("keyCropHeightRatio", cropHeightRatio)
        start.putExtra("keyOnlyCapture", onlyCapture)
        activity.startActivity(start)
        // Passing zero for both animations removes the transition, so the launched activity
        // appears without a visible switch.
        activity.overridePendingTransition(0, 0)
    }
}
