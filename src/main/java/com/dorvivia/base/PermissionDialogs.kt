/*
 * Activity extensions that show non-cancelable permission dialogs, so the user can leave them only
 * through a button. The positive button opens app settings, then reports true; the negative button
 * reports false. The three dialogs differ in the negative label (cancel or logout), the message,
 * and whether the positive button dismisses through DialogUtils before opening settings.
 */
package com.dorvivia.base

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dorvivia.base.utils.AppSettings
import com.dorvivia.base.utils.DialogUtils

/**
 * The callback defaults to a no-op, so callers may ignore the choice.
 */
fun Activity.showGoToSettingsDialog(callback: (Boolean) -> Unit = {}) {
    val dialog = AlertDialog.Builder(this)
        .setTitle(R.string.text_permission_title)
        .setMessage(R.string.text_permission_message)
        .setCancelable(false)
        .setNegativeButton(
            R.string.text_cancel
        ) { dialog: DialogInterface, _: Int ->
            DialogUtils.dismissDialog(this, dialog)
            callback.invoke(false)
        }
        .setPositiveButton(
            R.string.text_authorize
        ) { _: DialogInterface?, _: Int ->
            AppSettings.openAppSettings(this)
            // Runs right after settings are opened, so true means settings were requested, not
            // that permission was granted.
            callback.invoke(true)
        }
        .create()
    DialogUtils.showDialog(this, dialog)
}

fun Activity.showGoToSettingsOrLogoutDialog(callback: (go: Boolean) -> Unit) {
    val dialog = AlertDialog.Builder(this)
        .setTitle(R.string.text_permission_title)
        .setMessage(R.string.text_permission_message)
        .setCancelable(false)
        .setNegativeButton(
            R.string.text_permission_logout
        ) { dialog: DialogInterface, _: Int ->
            DialogUtils.dismissDialog(this, dialog)
            // Here false stands for the logout button rather than a cancel.
            callback.invoke(false)
        }
        .setPositiveButton(
            R.string.text_authorize
        ) { _: DialogInterface?, _: Int ->
            AppSettings.openAppSettings(this)
            callback.invoke(true)
        }
        .create()
    DialogUtils.showDialog(this, dialog)
}

fun Activity.showNoAudioRecordPermissionDialog(callback: (Boolean) -> Unit) {
    val dialog = AlertDialog.Builder(this)
        .setTitle(R.string.text_permission_title)
        .setMessage(R.string.text_permission_audio_record_message)
        .setCancelable(false)
        .setNegativeButton(
            R.string.text_cancel
        ) { dialog: DialogInterface, _: Int ->
            DialogUtils.dismissDialog(this, dialog)
            callback.invoke(false)
        }
        .setPositiveButton(
            R.string.text_authorize
        ) { dialog: DialogInterface, _: Int ->
            DialogUtils.dismissDialog(this, dialog)
            AppSettings.openAppSettings(this)
            callback.invoke(true)
        }
        .create()
    DialogUtils.showDialog(this, dialog)
}
