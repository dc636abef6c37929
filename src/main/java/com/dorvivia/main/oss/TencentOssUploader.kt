/*
 * Uploads a local file to Tencent COS in two asynchronous steps. First, requestOssInfo fetches
 * temporary credentials and bucket details from the app's API. Then doUpload builds a COS service
 * from them and starts the transfer. Subclasses decide where the object lands through getKeyPrefix
 * and getFileSuffix. Every outcome reaches the caller through the one lambda, and a state code
 * from 1001 to 1005 tells which step ended it. The pending API call and the upload task are kept
 * in fields so cancel can stop whichever step is running.
 */
package com.dorvivia.main.oss

import com.dorvivia.base.AppContext
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.api.response.BaseResponse
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.base.utils.Md5Utils
import com.dorvivia.main.oss.bean.TencentOSSInfo
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import retrofit2.Call
import java.io.File
import java.util.Locale

abstract class TencentOssUploader {
    /**
     * Holds the latest credential request. A new upload cancels the previous request before
     * replacing it, so one uploader has at most one request in flight.
     */
    private var ossInfoCall: Call<BaseResponse<TencentOSSInfo>>? = null
    /**
     * Only the task from the most recent doUpload is kept, so cancel reaches only that one.
     */
    private var uploadTask: COSXMLUploadTask? = null

    /**
     * Prepended to the generated file name to form the object key; for example, prefix "photos/7/"
     * and name "ab12.jpg" give "photos/7/ab12.jpg".
     */
    abstract fun getKeyPrefix(): String?

    abstract fun getFileSuffix(file: File): String?

    // callback arguments: state code, access url, error code, error message
    fun upload(
        uploadFile: File,
        fileTypeName: String,
        callback: (Int, String?, String?, String?) -> Unit
    ) {
        // A missing file ends with state 1001 before any network work.
        if (!uploadFile.exists()) {
            callback(
                1001,
                null,
                "-1",
                null
            )
            return
        }
        requestOssInfo(uploadFile, fileTypeName, callback)
    }

    private fun requestOssInfo(
        uploadFile: File,
        fileTypeName: String,
        callback: (Int, String?, String?, String?) -> Unit
    ) {
        // Cancelling here drops an earlier credential request when upload is called again, so that
        // request cannot go on to reach doUpload.
        ossInfoCall?.cancel()

        ossInfoCall = ApiFactory.create(TencentOssApi::class.java).fetchOssInfo()
        ossInfoCall?.also { call ->
            call.enqueue(object : HttpCallback<TencentOSSInfo>(true, false) {
                override fun onSuccess(info: TencentOSSInfo?) {
                    // A success with no data is treated like any other fetch failure, with state
                    // 1003.
                    if (info == null) {
                        callback(
                            1003,
                            null,
                            "-1",
                            null
                        )
                        return
                    }
                    doUpload(info, uploadFile, fileTypeName, callback)
                }

                // Only a network failure gets its own state, 1002; errorMessage comes from the
                // HttpCallback base.
                override fun onNetworkError() {
                    callback(
                        1002,
                        null,
                        "-1",
                        errorMessage
                    )
                }

                override fun onBodyEmpty() {
                    callback(
                        1003,
                        null,
                        "-1",
                        errorMessage
                    )
                }

                // This is the only path that passes a server code through as the error code; every
                // other outcome in this class sends "-1".
                override fun onCodeFailure(code: String) {
                    callback(
                        1003,
                        null,
                        code,
                        errorMessage
                    )
                }

                override fun onError(t: Throwable) {
                    callback(
                        1003,
                        null,
                        "-1",
                        errorMessage
                    )
                }
            })
        }

    }

    private fun doUpload(
        info: TencentOSSInfo,
        uploadFile: File,
        fileTypeName: String,
        callback: (Int, String?, String?, String?) -> Unit
    ) {
        // Every credential and location field must be present before the SDK is configured; if one
        // is null the upload ends with state 1003 and nothing is sent.
        if (info.tmpSecretId == null ||
            info.tmpSecretKey == null ||
            info.sessionToken == null ||
            info.bucketName == null ||
            info.region == null ||
            info.bucketName == null
        ) {
            callback(
                1003,
                null,
                "-1",
                null
            )
            return
        }
        val credentialProvider = SessionCredentialProvider(info)
        val builder = CosXmlServiceConfig.Builder()
            .setRegion(info.region)
            .isHttps(true)
        val serviceConfig = builder.builder()
        val service = CosXmlService(AppContext.getContext(), serviceConfig, credentialProvider)
        val transferConfig = TransferConfig.Builder().build()
        val transferManager = TransferManager(service, transferConfig)
        // The object name comes from the user id and the current millisecond, not from the file,
        // so two uploads of the same file get different keys; for example, uid 7 at millisecond
        // 123456 hashes the text "7-123456".
        val md5File = Md5Utils.md5("${UserSession.getUserInfo().uid}-${System.currentTimeMillis()}")
        val fileName = md5File.lowercase(Locale.getDefault()) + getFileSuffix(uploadFile)
        val key = getKeyPrefix() + fileName
        val putObjectRequest =
            PutObjectRequest(info.bucketName, key, uploadFile.absolutePath)

        uploadTask = transferManager.upload(putObjectRequest, null)
        uploadTask!!.setCosXmlResultListener(UploadResultListener(callback))
    }

    private class SessionCredentialProvider(private val info: TencentOSSInfo) :
        BasicLifecycleCredentialProvider() {
        /**
         * Every call returns credentials built from the same info captured at construction, with
         * the start and expiry times the API returned; it makes no new request.
         */
        override fun fetchNewCredentials(): QCloudLifecycleCredentials {
            return SessionQCloudCredentials(
                info.tmpSecretId,
                info.tmpSecretKey,
                info.sessionToken,
                info.startTime,
                info.expiredTime
            )
        }
    }

    /**
     * Turns the SDK result into the caller's lambda: state 1005 with the object's access URL on
     * success, or 1004 with no URL on failure.
     */
    private class UploadResultListener(private val callback: (Int, String?, String?, String?) -> Unit) :
        CosXmlResultListener {

        override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
            callback.invoke(
                1005,
                result?.accessUrl,
                "-1",
                null
            )
            LogUtils.logInfo(
                "AbsTencentOSSManager",
                "OSSManager#onSuccess:" + result + "," + result?.accessUrl
            )
        }

        /**
         * Neither exception is passed to the caller; they only appear in the log.
         */
        override fun onFail(
            request: CosXmlRequest?,
            exception: CosXmlClientException?,
            serviceException: CosXmlServiceException?
        ) {
            callback.invoke(
                1004, null,
                "-1",
                null
            )
            LogUtils.logInfo(
                "AbsTencentOSSManager",
                "OSSManager#onFailure,exception:$exception,serviceException:$serviceException"
            )
        }

    }

    /**
     * Stops whichever step is running and clears both fields, so a second cancel does nothing
     * until the next upload.
     */
    fun cancel() {
        ossInfoCall?.also { call ->
            call.cancel()
        }
        ossInfoCall = null

        uploadTask?.also { task ->
            task.cancel()
        }
        uploadTask = null
    }
}
