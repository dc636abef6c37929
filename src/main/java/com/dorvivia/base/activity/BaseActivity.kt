/*
 * Adds lifecycle tracking, a main-thread Handler, one reusable loading dialog and keyboard hiding
 * on touch to the status bar activity. Each lifecycle callback pushes a code into
 * ActivityLifecycleTracker, and isActive and the loading methods read it back. As a result, the
 * dialog is neither shown nor dismissed once the tracker no longer reports the activity alive.
 * Loading calls made from any thread other than the main one are ignored.
 */
package com.dorvivia.base.activity

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.dorvivia.base.loading.LoadingCarDialog
import com.dorvivia.base.state.ActivityLifecycleTracker
import com.dorvivia.base.mvp.view.ActivityHost
import com.dorvivia.base.utils.KeyboardUtils

open class BaseActivity : StatusBarActivity(), ActivityHost {

    /**
     * Null before onCreate and again after onDestroy, so callers must null-check.
     */
    protected fun getMainHandler(): Handler? {
        return handler
    }

    private var loadingDialog: LoadingCarDialog? = null
    private val lifecycleTracker = ActivityLifecycleTracker()

    private var handler: Handler? = null
    // 是否根据触摸事件自动隐藏键盘
    private var keyboardAutoHide = true
    private var startTime = System.currentTimeMillis()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleTracker.setState(2)
        handler = Handler()
        startTime = System.currentTimeMillis()
    }

    override fun onRestart() {
        super.onRestart()
        lifecycleTracker.setState(4)
    }

    override fun onStart() {
        super.onStart()
        lifecycleTracker.setState(3)
    }

    override fun onResume() {
        super.onResume()
        lifecycleTracker.setState(5)
    }

    override fun onPause() {
        // Here and in onStop the tracker is updated before super runs, whereas the start-up
        // callbacks update it after super returns.
        lifecycleTracker.setState(6)
        super.onPause()
    }

    override fun onStop() {
        lifecycleTracker.setState(7)
        super.onStop()
    }

    override fun onDestroy() {
        // dismissLoading also checks lifecycleTracker.isAlive, so it is called before the state
        // moves to 8.
        dismissLoading()
        lifecycleTracker.setState(8)
        handler?.run {
            // A null token removes every pending callback and message, so nothing posted through
            // getMainHandler runs after destruction.
            removeCallbacksAndMessages(null)
            handler = null
        }
        super.onDestroy()
    }

    override fun close() {
        finish()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (keyboardAutoHide) {
            val action = ev.action
            if (action == MotionEvent.ACTION_DOWN) {
                KeyboardUtils.hideKeyboardOnTouchOutside(this, ev)
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev)
    }

    override fun showLoading(cancelable: Boolean, text: String?) {
        showLoadingWithListener(cancelable, text, null)
    }

    fun showLoadingWithListener(cancelable: Boolean, text: String?, listener: DialogInterface.OnDismissListener?) {
        // 只允许在主线程中运行显示加载框
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return
        }
        // Cancelable and listener are applied only when the dialog is created. A later call while
        // the cached dialog exists only changes its message and shows it again.
        var dialog = loadingDialog
        if (lifecycleTracker.isAlive) {
            if (null == dialog) {
                dialog = LoadingCarDialog(this)
                dialog.setOnDismissListener(listener)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(cancelable)
                loadingDialog = dialog
            }
            dialog.setMessage(text)
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }

    override fun dismissLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return
        }
        val dialog = loadingDialog
        // A cached dialog that is no longer showing stays cached and is reused by the next show.
        if (null != dialog && lifecycleTracker.isAlive && dialog.isShowing) {
            dialog.dismiss()
            loadingDialog = null
        }
    }

    override val isActive: Boolean
        get() = lifecycleTracker.isActive

    override fun isDestroyed(): Boolean = super<StatusBarActivity>.isDestroyed()

    private var viewCache: HashMap<Int, View?>? = null

    override fun getViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }
}
