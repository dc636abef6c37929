package com.shierke.shangzuo

import com.alibaba.android.arouter.launcher.ARouter
import org.robolectric.RuntimeEnvironment

/** ARouter keeps the first Application it saw; each Robolectric test has a new one. */
fun resetRouter() {
    Backend.server // up before any call, so Retrofit answers on the main looper
    ARouter.openDebug()
    ARouter.getInstance().destroy()
    ARouter.init(RuntimeEnvironment.getApplication())
}
