/*
 * Uploads a picked image file through PhotoOssUploader with the "report" argument and shows
 * loading until the upload callback fires. It then posts to handler to dismiss loading and report
 * the result through the inherited callback.
 */
package com.dorvivia.main.image

import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.main.oss.PhotoOssUploader
import java.io.File

class OssImageUploader(activity: BaseActivity, callback: AbsImageGetter.ImageGetterCallback?) : AbsImageGetter(
    1, activity, callback
) {

    private val photoOssUploader: PhotoOssUploader = PhotoOssUploader()

    override fun processImage(file: File, imageTypeName: String) {
        activity.showLoading(true)
        photoOssUploader.upload(file, "report") { code, url, errorCode, errorMessage ->
            handler.post {
                activity.dismissLoading()

                // Only code 1005 counts as success and passes url along with the file; any other
                // code reports onResult(false).
                if (code == 1005) {
                    callback?.onImageReady(file, url)
                } else {
                    callback?.onResult(false)
                }
            }
        }
    }
}
