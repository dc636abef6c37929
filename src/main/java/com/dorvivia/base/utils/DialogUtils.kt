/*
 * A dialog on a finishing or destroyed activity has no valid window to attach to, so both calls
 * skip it; showDialog also skips a dialog that is already showing, and a null activity or dialog
 * is a no-op.
 */
package com.dorvivia.base.utils

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface

/**
 * Shows or dismisses a dialog only while its activity is alive.
 */
object DialogUtils {
    private fun isAlive(activity: Activity?) = activity != null && !activity.isFinishing && !activity.isDestroyed

    @JvmStatic
    fun showDialog(activity: Activity?, dialog: Dialog?) {
        if (dialog != null && isAlive(activity) && !dialog.isShowing) dialog.show()
    }

    @JvmStatic
    fun dismissDialog(activity: Activity?, dialog: DialogInterface?) {
        if (dialog != null && isAlive(activity)) dialog.dismiss()
    }
}
