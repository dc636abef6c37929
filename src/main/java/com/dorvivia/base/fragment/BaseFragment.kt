/*
 * Serves as the common base for ordinary fragments: every lifecycle callback records a state in a
 * FragmentLifecycleTracker and is logged, and the ActivityHost methods read that tracker. The
 * loading dialog is made once, reused, and shown or dismissed only on the main thread while the
 * tracker reports alive. Visibility hints reach onUserVisibleChanged through a Handler that
 * onDestroyView drops and onCreateView makes again. Subclasses can also register with the default
 * EventBus, guarded against double registration.
 */
package com.dorvivia.base.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dorvivia.base.state.FragmentLifecycleTracker
import com.dorvivia.base.mvp.view.ActivityHost
import com.dorvivia.base.loading.LoadingCarDialog
import com.dorvivia.base.utils.LogUtils
import org.greenrobot.eventbus.EventBus

open class BaseFragment : Fragment(), ActivityHost {

    private val logTag = "BaseFragment"
    private val lifecycleTracker = FragmentLifecycleTracker()
    /**
     * Built lazily by showLoadingDialog and set back to null only when dismissLoading closes a
     * showing dialog, so one instance serves every show until then.
     */
    private var loadingDialog: LoadingCarDialog? = null
    /**
     * Handler() binds to the looper of the thread that constructs this fragment. It is cleared in
     * onDestroyView and made again when the view is created again.
     */
    private var handler: Handler? = Handler()
    private var userVisible: Boolean = false
    private var lastVisibleTime = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        lifecycleTracker.setState(5)
        LogUtils.logInfo(logTag, "${javaClass.simpleName} onCreateView")
        // Restores the handler that onDestroyView cleared, so hints given after the view is
        // recreated are relayed again. On first creation the handler from the field initializer is
        // kept.
        if (handler == null) handler = Handler()

        lastVisibleTime = System.currentTimeMillis()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifecycleTracker.setState(8)
        LogUtils.logInfo(logTag, "${javaClass.simpleName} onAttach Activity")
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        lifecycleTracker.setState(8)
        LogUtils.logInfo(logTag, "${javaClass.simpleName} onAttach Context")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleTracker.setState(2)
        LogUtils.logInfo(logTag, "${javaClass.simpleName} onCreate")
    }

    override fun onStart() {
        super.onStart()
        lifecycleTracker.setState(3)
        LogUtils.logInfo(logTag, "${javaClass.simpleName} onStart")
    }

    override fun onResume() {
        super.onResume()
        lifecycleTracker.setState(10)
        LogUtils.logInfo(logTag, "${javaClass.simpleName} onResume")
    }

    override fun onPause() {
        lifecycleTracker.setState(11)
        super.onPause()
    }

    override fun onStop() {
        lifecycleTracker.setState(4)
        super.onStop()
        LogUtils.logInfo(logTag, "${javaClass.simpleName} onStop")
    }

    override fun onDestroyView() {
        // Dismissed before the tracker moves on, because dismissLoading only acts while
        // lifecycleTracker.isAlive holds.
        dismissLoading()
        lifecycleTracker.setState(6)

        // Drops pending visibility callbacks. With handler null, setUserVisibleHint calls post
        // nothing until the view is created again.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        super.onDestroyView()

        LogUtils.logInfo(logTag, "${javaClass.simpleName} onDestroyView")
    }

    override fun onDestroy() {
        lifecycleTracker.setState(7)
        super.onDestroy()
        LogUtils.logInfo(logTag, "${javaClass.simpleName} onDestroy")
    }

    override fun onDetach() {
        lifecycleTracker.setState(9)
        // This repeats the dismiss from onDestroyView. It only closes the dialog if the tracker
        // still reports alive in this state.
        dismissLoading()
        super.onDetach()
        LogUtils.logInfo(logTag, "${javaClass.simpleName} onDetach")
    }

    override val isActive: Boolean
        get() = lifecycleTracker.isActive

    /** The view is gone from onDestroyView on, the states in which the tracker is not alive. */
    override fun isDestroyed(): Boolean = !lifecycleTracker.isAlive

    /**
     * 记录用户可见状态变化
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        LogUtils.logInfo(logTag, "${javaClass.simpleName} setUserVisibleHint:$isVisibleToUser")
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Recorded immediately, outside the posted task, so the timestamp is updated even if
            // the activity check later skips the callback.
            lastVisibleTime = System.currentTimeMillis()
        }
        // Runs on the handler's looper after this call returns. The hint value is captured now, so
        // several quick hints are delivered in order and the last one decides userVisible.
        handler?.post(object : Runnable {
            override fun run() {
                LogUtils.logInfo(logTag, "${javaClass.simpleName} setUserVisibleHint:$isVisibleToUser,activity:$parentFragment")
                //这里必须判断下所依赖的Activity，否则如果所依赖的Activity已经finish，而当前fragment为可见的则会存在问题
                val activity = activity
                if (activity != null && !activity.isFinishing) {
                    userVisible = isVisibleToUser
                    onUserVisibleChanged(isVisibleToUser)
                }
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        LogUtils.logInfo(logTag, "${javaClass.simpleName} onHiddenChanged:$hidden")
        super.onHiddenChanged(hidden)
    }

    /**
     * Override point for subclasses; it runs only when the host activity is present and not
     * finishing at the time the task runs.
     */
    open fun onUserVisibleChanged(visible: Boolean) {

    }

    open fun showLoadingDialog(cancelableOnBackPress: Boolean, message: String?, cancelListener: DialogInterface.OnDismissListener?) {
        //只能在主线程创建对话框
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return
        }
        // The cancelable flag and the listener take effect only on the call that creates the
        // dialog. A later showLoadingDialog(false, "B", l) on the existing dialog changes only the
        // message to "B".
        var dialog = loadingDialog
        val activity = activity
        // Nothing is shown without a host activity or while the tracker is not alive.
        if (lifecycleTracker.isAlive && activity != null) {
            if (dialog == null) {
                dialog = LoadingCarDialog(activity)
                dialog.setOnDismissListener(cancelListener)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(cancelableOnBackPress)
                loadingDialog = dialog
            }
            dialog.setMessage(message)
            // A second show while the dialog is visible just refreshes the message.
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }

    override fun showLoading(cancelableOnBackPress: Boolean, message: String?) {
        showLoadingDialog(cancelableOnBackPress, message, null)
    }

    override fun dismissLoading() {
        //只能在主线程操作对话框
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return
        }
        val dialog = loadingDialog
        // When the dialog is not showing, or the tracker no longer reports alive, the reference is
        // kept and the next show reuses the same dialog.
        if (dialog != null && lifecycleTracker.isAlive && dialog.isShowing) {
            dialog.dismiss()
            loadingDialog = null
        }
    }

    override fun close() {
        // Ends the host activity as a whole; if the fragment is detached, activity is null and
        // nothing happens.
        activity?.finish()
    }

    /**
     * The isRegistered check makes repeated calls register only once. Nothing in this class
     * unregisters automatically, so subclasses must pair this with unregisterEventBus.
     */
    protected fun registerEventBus() {
        val eventBus = EventBus.getDefault()
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    /**
     * Does nothing when this fragment is not registered, so teardown code can call it even if
     * registerEventBus never ran.
     */
    protected fun unregisterEventBus() {
        val eventBus = EventBus.getDefault()
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }
}
