/*
 * Picks one destination per call and navigates to it at once through ARouter or AppContext.
 */
package com.dorvivia.base.quicklogin

import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.AppContext
import com.dorvivia.base.User

/**
 * Where a signed-in user goes next: the first onboarding step still missing, else home.
 */
object LoginRouter {
    fun navigateAfterLogin(user: User) {
        // The checks run in this order, so a user goes only to the first missing step: a user with
        // a nickname but no avatar lands on the avatar page even when not yet invited.
        when {
            !user.hasNickname() -> ARouter.getInstance().build("/main/user/login/setting/nickname").navigation()
            !user.hasAvatar() -> ARouter.getInstance().build("/main/user/login/setting/avatar").navigation()
            !user.isInvited -> ARouter.getInstance().build("/main/user/login/wait").navigation()
            else -> AppContext.navigateHome(1)
        }
    }
}
