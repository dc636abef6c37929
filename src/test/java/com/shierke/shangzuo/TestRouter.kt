package com.shierke.shangzuo

import com.alibaba.android.arouter.launcher.ARouter
import org.robolectric.RuntimeEnvironment

/** ARouter keeps the first Application it saw; each Robolectric test has a new one. */
fun resetRouter() {
    ARouter.openDebug()
    ARouter.getInstance().destroy()
    ARouter.init(RuntimeEnvironment.getApplication())
}
