/*
 * The defaults route both onDestroy and onDestroyView to detach, and route the instance-state pair
 * to onSave and onRestore, so an implementation writes only those; attach accepts a nullable
 * BaseActivity alongside the ui host.
 */
package com.dorvivia.base.presenter

import android.os.Bundle
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.mvp.view.ActivityHost

/**
 * The presenter lifecycle that MvpActivity and the presenter fragments drive.
 */
interface Presenter {
    fun <UI : ActivityHost> attach(activity: BaseActivity?, ui: UI)

    fun detach()

    fun onCreate(savedInstanceState: Bundle?)

    fun onRestore(savedInstanceState: Bundle?)

    fun onSave(outState: Bundle?)

    fun onStart()

    fun onResume()

    fun onPause()

    fun onStop()

    fun onDestroy() = detach()

    fun onDestroyView() = detach()

    fun onSaveInstanceState(outState: Bundle) = onSave(outState)

    fun onRestoreInstanceState(savedInstanceState: Bundle?) = onRestore(savedInstanceState)
}
