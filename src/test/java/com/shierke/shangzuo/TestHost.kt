package com.shierke.shangzuo

import android.os.Looper
import android.os.SystemClock
import com.alibaba.android.arouter.launcher.ARouter
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

private var testsStarted = 0L

/** ARouter keeps the first Application it saw; each Robolectric test has a new one. */
fun resetRouter() {
    // the device clock runs on from test to test, as taps are debounced against it
    SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + Duration.ofHours(++testsStarted).toMillis())
    Backend.server // up before any call, so Retrofit answers on the main looper
    ARouter.openDebug()
    ARouter.getInstance().destroy()
    ARouter.init(RuntimeEnvironment.getApplication())
}

/** Runs the main looper until [done], while worker threads and the backend answer. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}
