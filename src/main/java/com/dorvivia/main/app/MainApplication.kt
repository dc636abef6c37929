/*
 * Application entry point that stores itself in a companion field, then sets up crash reporting.
 * It then initialises analytics, process lifecycle tracking, QuickLoginManager and PushManager in
 * that order. Crash reporting reads the current process name from /proc so that only the main
 * process, or one whose name cannot be read, is marked as the upload process. Any exception there
 * is swallowed so the remaining setup still runs.
 */
package com.dorvivia.main.app

import android.os.Process
import androidx.lifecycle.MutableLiveData
import com.dorvivia.base.Analytics
import com.dorvivia.base.AppContext
import com.dorvivia.base.BaseApplication
import com.dorvivia.base.quicklogin.QuickLoginManager
import com.dorvivia.main.push.PushManager
import com.dorvivia.main.room.RoomUserList
import com.tencent.bugly.crashreport.CrashReport
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class MainApplication : BaseApplication() {

    companion object {
        private var instance: MainApplication? = null
    }

    /**
     * 房间数据
     */
    private val roomData : MutableLiveData<RoomUserList> by lazy {
        MutableLiveData(RoomUserList())
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        try {
            initCrashReport()
        } catch (e: Exception) {
        }
        //初始化数据统计
        Analytics.initAnalytics()
        // 注册进程状态监听
        ProcessStateChecker.registerLifecycleObserver()
        //初始化一键登录
        QuickLoginManager.initLoginView()
        //初始化推送
        PushManager.init()
    }

    private fun initCrashReport() {
        val context = applicationContext
        // 获取当前包名
        val packageName = context.packageName;
        // 获取当前进程名
        val processName = readProcessName(Process.myPid())
        // 设置是否为上报进程
        val strategy = CrashReport.UserStrategy(context)
        // For example, a process named "<package>:push" differs from the package name, so it is
        // not an upload process.
        strategy.isUploadProcess = processName == null || processName == packageName

        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", AppContext.isDebuggable(), strategy)
    }

    private fun readProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!processName.isNullOrEmpty()) {
                // cmdline ends with NUL padding, which this trim removes along with spaces and
                // other control characters.
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        return null
    }
}
