/*
 * Requests runtime permissions on behalf of a Fragment and reports, through a two-flag callback,
 * whether they were granted and whether any requested permission looks permanently denied. From
 * API 23 the request goes through RxPermissions built on the fragment; on older versions success
 * is reported at once without asking. SettingsCallback has the same shape as a denied-list
 * callback: it requests the denied list again through requestPermissions and, on refusal, can open
 * the app settings via AppSettings. NoOpCallback has that shape too but ignores its input.
 */
package com.dorvivia.base.permission

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorvivia.base.utils.AppSettings

object FragmentPermissionHelper {

    /**
     * Evaluated on every access; true from API 23, where dangerous permissions are granted at
     * runtime instead of at install.
     */
    private val isAboveMarshmallow: Boolean
        private get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * A null activity, as for a detached fragment, yields false, so no permission of a detached
     * fragment is counted as permanently denied.
     */
    private fun isPermanentlyDenied(fragmentActivity: FragmentActivity?, permission: String): Boolean {
        if (fragmentActivity == null) return false
        // A false rationale flag on a permission that is not granted is read as "permanently
        // denied"; a granted one has no rationale to show.
        return ContextCompat.checkSelfPermission(fragmentActivity, permission) != PackageManager.PERMISSION_GRANTED &&
            !ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity, permission)
    }

    /**
     * The callback receives (permanentlyDenied, checkSuccess); when checkSuccess is true,
     * permanentlyDenied is false.
     */
    fun requestPermissions(
        fragment: Fragment,
        requestList: ArrayList<String>,
        body: (permanentlyDenied: Boolean, checkSuccess: Boolean) -> Unit
    ) {
        if (isAboveMarshmallow) {
            //6.0
            val rxPermissions = RxPermissions(fragment)
            // The list is spread into varargs so all permissions are asked for in one request.
            rxPermissions
                .request(*requestList.toTypedArray())
                .subscribe { permission ->
                    if (permission.granted) {
                        body(false, true)
                    } else {
                        // Example: requesting [CAMERA, RECORD_AUDIO] where CAMERA was refused with
                        // "don't ask again" makes isPermanentlyDenied(CAMERA) true, the loop
                        // breaks, and the callback gets (true, false).
                        var permanentlyDenied = false
                        for (p in requestList) {
                            if (isPermanentlyDenied(fragment.activity, p)) {
                                permanentlyDenied = true
                                break
                            }
                        }

                        // permission.granted is false in this branch, so checkSuccess is reported
                        // as false.
                        body(permanentlyDenied, permission.granted)
                    }
                }
        } else {
            // Below API 23 nothing is asked; the result is granted and not permanently denied.
            body(false, true)
        }
    }

    /**
     * Requests the denied permissions again; on failure optionally opens the app settings.
     */
    private class SettingsCallback constructor(
        private val fragment: Fragment,
        private val body: (checkSuccess: Boolean
        ) -> Unit, private val jumpToSettings: Boolean
    ) : (ArrayList<String>, Boolean) -> Unit {
        /**
         * Only a failed earlier check leads to a new request, limited to the denied list;
         * otherwise success is reported directly.
         */
        override fun invoke(deniedList: ArrayList<String>, checkSuccess: Boolean) {
            if (!checkSuccess) {
                requestPermissions(
                    fragment,
                    deniedList
                ) { permanentlyDenied: Boolean, resultRequestSuccess: Boolean ->
                    if (resultRequestSuccess) {
                        body(true)
                    } else {
                        // The failure is reported before the settings screen opens, and the jump
                        // is skipped when the fragment has no activity.
                        body(false)
                        if (jumpToSettings) {
                            fragment.activity?.let {
                                AppSettings.openAppSettings(it)
                            }
                        }
                    }
                }
            } else {
                body(true)
            }
        }

    }

    /**
     * Accepts the denied-list callback arguments and does nothing with them.
     */
    private object NoOpCallback : (ArrayList<String>, Boolean) -> Unit {
        override fun invoke(list: ArrayList<String>, checkSuccess: Boolean) {}

    }

}
