/*
 * Base for presenters that hold a view and its hosting activity between attach and detach. On
 * detach it cancels in-flight Retrofit calls and pending main-thread handler work. Subclasses
 * register calls with trackCall while attached; once the view is gone, a new call is cancelled at
 * once instead of tracked.
 */
package com.dorvivia.base.presenter

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.dorvivia.base.activity.BaseActivity
import com.dorvivia.base.mvp.view.ActivityHost
import java.lang.ref.WeakReference
import retrofit2.Call

abstract class BasePresenter<U : ActivityHost> : Presenter {

    protected var handler: Handler? = Handler(Looper.getMainLooper())
        private set
    protected var view: U? = null
        private set
    protected var router: BaseActivity? = null
        private set

    /**
     * Weak references let a finished call be collected; cleared entries are skipped when
     * cancelling.
     */
    private val pendingCalls = ArrayList<WeakReference<Call<*>>>()

    protected val attachedView: U?
        get() = this.view

    protected val attachedRouter: BaseActivity?
        get() = this.router

    open fun trackCall(call: Call<*>?) {
        if (this.isViewGone()) {
            call?.cancel()

            return
        }

        pendingCalls.add(WeakReference(call))
    }

    open fun cancelCalls() {
        val it = pendingCalls.iterator()

        while(it.hasNext()) {
            val call = it.next().get()

            call?.cancel()
        }

        pendingCalls.clear()
    }

    override fun <UI : ActivityHost> attach(activity: BaseActivity?, ui: UI) {
        this.router = activity
        this.view = ui as U
    }

    override fun detach() {
        this.cancelCalls()
        // A null token removes every pending callback and message, so delayed UI work posted by
        // subclasses does not run after detach.
        handler?.removeCallbacksAndMessages(null)

        view = null
        router = null
    }

    /**
     * True before attach, after detach, or once the view reports it is destroyed.
     */
    protected open fun isViewGone(): Boolean {
        return this.attachedView == null
                || this.attachedRouter == null
                || this.attachedView!!.isDestroyed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

    }

    override fun onRestore(savedInstanceState: Bundle?) {

    }

    override fun onSave(outState: Bundle?) {

    }

    override fun onStart() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

}
