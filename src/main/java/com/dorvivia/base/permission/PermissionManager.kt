/*
 * Checks and requests runtime permissions for an activity. hasPermission tests one permission
 * against the application context from AppContext and counts every permission as held below API
 * 23. checkPermissionsAsync runs that test over a list on a background thread and posts the denied
 * ones back on the UI thread. requestPermissions asks through RxPermissions and tells whether any
 * refused permission looks permanently denied. requestPermissionsWithSettings chains them: it
 * checks first, requests only what is missing, and may then open the app settings.
 */
package com.dorvivia.base.permission

import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.dorvivia.base.AppContext
import com.dorvivia.base.utils.AppSettings
import com.dorvivia.base.utils.LogUtils
import java.util.concurrent.Executors

/**
 * 权限检测类
 */
object PermissionManager {
    private val isAboveMarshmallow: Boolean
        private get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    private object NoOpCallback : (ArrayList<String>, Boolean) -> Unit {
        override fun invoke(list: ArrayList<String>, checkSuccess: Boolean) {
        }

    }

    /**
     * Needs no activity, since it checks against the application context; the result is logged
     * only on API 23 and above.
     */
    fun hasPermission(permission: String): Boolean {
        var hasPermission = true
        //判断是否小于6.0 如果小于默认是有权限的
        if (isAboveMarshmallow) {
            //大于等于6.0 判断权限
            hasPermission = (ContextCompat.checkSelfPermission(AppContext.getContext(), permission)
                    == PackageManager.PERMISSION_GRANTED)
            LogUtils.logInfo("PermissionManager", ">=23 hasPermission = $hasPermission")
        }
        return hasPermission

    }

    /**
     * True only for a permission that is not held and whose rationale flag is false.
     */
    private fun isPermanentlyDenied(fragmentActivity: FragmentActivity, permission: String): Boolean {
        return !hasPermission(permission) && !ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity, permission)
    }

    /**
     * 可以再子线程中检测权限，如果成功，回调中返回checkSuccess为true, 否则为false
     */
    fun checkPermissionsAsync(
            activity: AppCompatActivity,
            requestList: ArrayList<String>,
            body: (deniedList: ArrayList<String>, checkSuccess: Boolean) -> Unit
    ) {
        // Each call makes its own single-thread executor, so checks run off the calling thread;
        // it is shut down once the check is handed to it, and its thread ends after the check.
        val executors = Executors.newSingleThreadExecutor()
        // deniedList keeps the order of requestList, and duplicates in it are added again; an
        // empty requestList gives an empty list with checkSuccess true.
        executors.execute {
            val deniedList = arrayListOf<String>()
            var checkSuccess = true
            // Below API 23 the loop is skipped, so the callback gets an empty denied list and
            // true.
            if (isAboveMarshmallow) {//6.0
                requestList.forEach {
                    val hasPermission = hasPermission(it)
                    if (!hasPermission) {
                        checkSuccess = false
                        deniedList.add(it)
                    }

                }
            }
            //检测完成后再主线程回调
            activity.runOnUiThread {
                //回调结果和拒绝的列表
                body(deniedList, checkSuccess)
            }
        }
        // shutdown() only refuses new tasks; the check already queued still runs to completion.
        executors.shutdown()
    }

    /**
     * The callback receives (permanentlyDenied, checkSuccess); a granted result always comes with
     * permanentlyDenied false.
     */
    fun requestPermissions(
            activity: FragmentActivity,
            requestList: ArrayList<String>,
            body: (permanentlyDenied: Boolean, checkSuccess: Boolean) -> Unit
    ) {
        if (isAboveMarshmallow) {
            //6.0
            val rxPermissions = RxPermissions(activity)
            rxPermissions
                    .request(*requestList.toTypedArray())
                    .subscribe { permission ->
                        if (permission.granted) {
                            // Granted means not permanently denied, so the first flag is false.
                            body(false, true)
                        } else {
                            // permanentlyDenied is true if any refused permission has a false
                            // rationale flag; granted ones don't count.
                            var permanentlyDenied = false
                            for (p in requestList) {
                                if (isPermanentlyDenied(activity, p)) {
                                    permanentlyDenied = true
                                    break
                                }
                            }

                            // permission.granted is false here, so checkSuccess is false.
                            body(permanentlyDenied, permission.granted)
                        }
                    }
        } else {
            // Below API 23 no dialog is shown and success is reported at once.
            body(false, true)
        }
    }

    /**
     * The callback receives only whether all requested permissions ended up granted.
     */
    fun requestPermissionsWithSettings(
            activity: AppCompatActivity,
            requestList: ArrayList<String>,
            jumpToSettings: Boolean,
            body: (checkSuccess: Boolean) -> Unit
    ) {
        // This callback runs on the UI thread because checkPermissionsAsync posts its result
        // there, so the request below starts from the main thread.
        checkPermissionsAsync(activity, requestList) { deniedList: ArrayList<String>, checkSuccess: Boolean ->
            if (!checkSuccess) {
                // Only the missing permissions are requested; for [CAMERA, RECORD_AUDIO] with
                // CAMERA already held, only RECORD_AUDIO is asked for.
                requestPermissions(activity, deniedList)
                { permanentlyDenied, resultRequestSuccess ->
                    if (resultRequestSuccess) {
                        body(true)
                    } else {
                        // permanentlyDenied is not consulted, so with jumpToSettings any refusal
                        // opens the settings, after the failure has been reported.
                        body(false)
                        if (jumpToSettings) {
                            AppSettings.openAppSettings(activity)
                        }
                    }
                }
            } else {
                // Everything is already held, so success is reported without any request.
                body(true)
            }
        }

    }
}
