/*
 * Each size or clear request gets a fresh single-thread executor that replaces the previous one in
 * its field, and onDestroy shuts down whichever two remain. Worker code only computes and then
 * hands a plain value to handler, so every view call happens in the posted block after
 * isViewGone() is checked. Logout runs through an HttpCallback whose success path and
 * token-invalid path both end in UserSession.clear() and logoutWithQuickLogin(), which finishes by
 * navigating home and closing the screen.
 */
package com.dorvivia.main.settings.settings

import com.dorvivia.base.AppContext
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.api.response.BaseResponse
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.quicklogin.QuickLoginManager
import com.dorvivia.base.utils.CacheUtils
import com.dorvivia.base.utils.FileManager
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.AccountApi
import com.shierke.shangzuo.R
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.roundToInt

/**
 * Settings screen presenter. It sizes and clears the cache, APK and image-upload directories on
 * single-thread executors, then posts the results to handler.
 * It also logs the user out.
 */
class SettingsPresenter : BasePresenter<SettingsView>() {
    private var sizeExecutor: ExecutorService? = null
    private var clearExecutor: ExecutorService? = null

    override fun onDestroy() {
        shutdownExecutor(sizeExecutor)
        shutdownExecutor(clearExecutor)
        super.onDestroy()
    }

    fun calculateCacheSize() {
        // The old executor only gets shutdown(), which lets an already queued task finish; its
        // result is dropped, as only the newest executor's size is shown.
        shutdownExecutor(sizeExecutor)
        val executor = Executors.newSingleThreadExecutor()
        // The task captures the local executor and passes it to showSize, which compares it with
        // the field to tell whether a newer request has replaced this one.
        sizeExecutor = executor
        sizeExecutor!!.execute {
            val cacheDir = CacheUtils.getCacheDir(AppContext.getContext())
            val apkDir = FileManager.instance.getApkDir()
            val imageUploadDir = FileManager.instance.getImageUploadDir()

            // There is one sum per directory, and each is 0 when its directory is absent, so the
            // total still counts the others.
            val cacheSize = calcDirSize(cacheDir)
            val apkSize = calcDirSize(apkDir)
            val imageSize = calcDirSize(imageUploadDir)

            // Only the sum and this task's own executor leave the worker thread.
            showSize(cacheSize + apkSize + imageSize, executor)
        }
    }

    /**
     * Adds up the lengths of direct children only; subdirectory contents are not walked. A null,
     * missing or non-directory input gives 0.
     */
    private fun calcDirSize(dir: File?): Long {
        var size = 0L
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return size
        }

        // listFiles() returns null on an I/O error, which counts the same as an empty directory.
        val files = dir.listFiles()
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                size += file.length()
            }
        }

        return size
    }

    private fun showSize(totalSize: Long, from: ExecutorService) {
        // Update view on main thread
        handler?.post {
            // The result is dropped if the screen is gone, or if a later calculateCacheSize() has
            // replaced the executor, for example a second call made before the first task's post
            // runs.
            if (isViewGone() || from != sizeExecutor) {
                return@post
            }

            if (totalSize > 0) {
                // Bytes to KB, one decimal. For example, 3,500,000 bytes is 3417.97 KB, so the MB
                // branch gives 3.3 MB. 500 bytes is 0.488 KB, which rounds to 0.5 KB.
                val size = totalSize / 1024.0f
                val sizeStr = if (size >= 1024) {
                    // The branch starts at 1024 KB, so exactly 1,048,576 bytes gives 1024/1024*10
                    // = 10, rounded and divided by 10 to 1.0 in the MB format, not 1024.0 KB.
                    val mbSize = (size / 1024 * 10).roundToInt() / 10.0f
                    String.format(
                        AppContext.getString(R.string.settings_storage_mb_format),
                        mbSize
                    )
                } else {
                    val kbSize = (size * 10).roundToInt() / 10.0f
                    // Totals below about 50 bytes round to 0.0 KB and show the zero-KB string
                    // instead of the format.
                    if (kbSize <= 0) {
                        AppContext.getString(R.string.settings_storage_0_kb)
                    } else {
                        kbSize.let {
                            String.format(
                                AppContext.getString(R.string.settings_storage_kb_format),
                                it
                            )
                        }
                    }
                }
                view?.showCacheSize(sizeStr)
            } else {
                // This branch is reached when all three directories are empty, missing or
                // unreadable.
                view?.showCacheSize(AppContext.getString(R.string.settings_storage_0_kb))
            }
        }
    }

    /**
     * shutdown() does not interrupt a running task; it only stops new tasks from being accepted.
     */
    private fun shutdownExecutor(executor: ExecutorService?) {
        // Null and already shut-down executors are skipped, so onDestroy before any request and
        // repeated requests both pass through here.
        if (executor != null && !executor.isShutdown && !executor.isTerminated) {
            executor.shutdown()
        }
    }

    /**
     * The loading shown here is dismissed in showClearResult, on the handler thread.
     */
    fun clearCache() {
        view?.let {
            it.showLoading(true)
        }
        shutdownExecutor(clearExecutor)
        // The new executor is stored before execute, so a later clearCache call shuts down this
        // one rather than an older one.
        clearExecutor = Executors.newSingleThreadExecutor()
        clearExecutor!!.execute {
            val cacheDir = CacheUtils.getCacheDir(AppContext.getContext())
            val apkDir = FileManager.instance.getApkDir()
            val imageUploadDir = FileManager.instance.getImageUploadDir()

            // Every directory is cleared, so no short-circuit here; the cache counts as cleared
            // only when all three are
            val cacheCleared = clearDir(cacheDir)
            val apkCleared = clearDir(apkDir)
            val imageCleared = clearDir(imageUploadDir)

            showClearResult(cacheCleared && apkCleared && imageCleared)
        }
    }

    /**
     * Deletes direct children only, and answers whether every delete succeeded. File.delete()
     * returns false for a non-empty subdirectory, so nested content remains and false comes back.
     */
    private fun clearDir(dir: File?): Boolean {
        // A null or missing directory has nothing to delete and counts as cleared, so it cannot
        // make the combined result fail.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return true
        }

        var cleared = true
        // A null listFiles() result skips the loop and leaves cleared true.
        val files = dir.listFiles()
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                if (!file.delete()) cleared = false
            }
        }

        return cleared
    }

    private fun showClearResult(success: Boolean) {
        handler?.post {
            // A screen that is gone gets neither the dismissal nor a toast.
            if (isViewGone()) {
                return@post
            }

            view?.dismissLoading()

            if (success) {
                ToastHelper.show(R.string.settings_clear_success)
                // onCacheCleared runs only on full success; after a partial failure the view keeps
                // the size it showed.
                view?.onCacheCleared()
            } else {
                ToastHelper.show(R.string.settings_clear_failure)
            }
        }
    }

    fun logout() {
        view?.let {
            it.showLoading(true)
        }
        val api = ApiFactory.create(AccountApi::class.java)
        val call = api.logOut()
        trackCall(call)
        // Every hook dismisses the loading shown above. Only onSuccess and a token-invalid
        // onCodeFailure go on to the quick-login path.
        call.enqueue(object : HttpCallback<Any>(false, true) {
            override fun onSuccess(data: Any?) {
                // The session is cleared before the isViewGone() check, so the local logout happens
                // even when the callback returns early.
                UserSession.clear()

                if (isViewGone()) {
                    return
                }

                view?.dismissLoading()
                // logoutWithQuickLogin shows loading again while the mobile number is prefetched.
                logoutWithQuickLogin()
            }

            override fun onError(throwable: Throwable) {
                if (isViewGone()) {
                    return
                }

                view?.dismissLoading()
                // When errorMessage is null no toast is shown, but loading is still dismissed.
                errorMessage?.let { ToastHelper.show(it) }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }

                view?.dismissLoading()

                // An expired token leads to the same local clear and quick-login path as a
                // successful logout.
                if (BaseResponse.isTokenInvalidCode(code)) {
                    // Token expired: clear local session and log out
                    UserSession.clear()
                    logoutWithQuickLogin()
                } else {
                    errorMessage?.let { ToastHelper.show(it) }
                }
            }

            // These two hooks dismiss without an isViewGone() check and show no message, and the
            // session is left in place.
            override fun onBodyEmpty() {
                view?.dismissLoading()
            }

            override fun onNetworkError() {
                // 网络错误时关闭loading
                view?.dismissLoading()
            }
        })
    }


    private fun logoutWithQuickLogin() {
        // This is called only after UserSession.clear(), either from a successful logout or from
        // an expired token.
        view?.let {
            it.showLoading(true)
        }
        // Everything after the prefetch runs in its callback, so navigation waits for the prefetch
        // to finish either way.
        QuickLoginManager.prefetchMobileNumber { success, _ ->
            // 无论成功还是失败都关闭loading
            view?.dismissLoading()
            // Set before navigating home so it is already in effect when the next screen starts.
            HttpCallback.setTokenToastSuppressed(true)
            // The prefetch result is passed on whether or not it succeeded.
            AppContext.navigateHomeWithPrefetch(success)
            // 关闭当前页面
            view?.close()
        }
    }
}
