/*
 * Sends the nickname to AccountApi.updateNickname in a request body built from a single "nickname"
 * map entry, showing loading first. On success it posts EventNicknameUpdate and writes the
 * nickname into the saved user before checking whether the view is gone. The user then goes home
 * or to the avatar route, and the view is closed. Failure callbacks dismiss loading only if the
 * view remains, and onError and onCodeFailure also toast errorMessage when it is set.
 */
package com.dorvivia.main.user.login.setting.nickname

import com.alibaba.android.arouter.launcher.ARouter
import com.dorvivia.base.AppContext
import com.dorvivia.base.UserSession
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.main.AccountApi
import com.dorvivia.main.event.EventNicknameUpdate
import org.greenrobot.eventbus.EventBus

class SettingNickNamePresenter : BasePresenter<NicknameSettingView>() {

    fun submitNickname(nickname: String) {
        val params = HashMap<String, String>()
        params["nickname"] = nickname
        view?.showLoading(true)
        val requestBody = RequestBodies.toRequestBody(params)
        ApiFactory.create(AccountApi::class.java)
                .updateNickname(requestBody)
                .enqueue(object:HttpCallback<Any>(true, true){
                    // The event post and the session save run before the isViewGone check, so both
                    // happen even after the screen has gone.
                    override fun onSuccess(data: Any?) {
                        EventBus.getDefault().post(EventNicknameUpdate.create(nickname))
                        val user=UserSession.getUser()
                        // If userInfo is null the nickname is not stored, but the user is still
                        // saved.
                        user.userInfo?.nickname=nickname
                        UserSession.save(user)
                        if (isViewGone()) return
                        view?.dismissLoading()
                        // A user who already has an avatar skips the avatar step and goes home
                        // with argument 1. Otherwise the avatar route is opened without a context.
                        if(user.hasAvatar()){
                            AppContext.navigateHome(1)
                        }else{
                            ARouter.getInstance().build("/main/user/login/setting/avatar").navigation()
                        }
                        view?.close()
                    }

                    override fun onError(error: Throwable) { if (isViewGone()) return
                        view?.dismissLoading()
                        errorMessage?.let { ToastHelper.show(it) }
                    }

                    override fun onCodeFailure(code: String) {if (isViewGone()) return
                        view?.dismissLoading()
                        errorMessage?.let { ToastHelper.show(it) }
                    }

                    // An empty body or a network error only dismisses loading, with no toast from
                    // this presenter.
                    override fun onBodyEmpty() { if (isViewGone()) return
                        view?.dismissLoading()
                    }

                    override fun onNetworkError() { if (isViewGone()) return
                        view?.dismissLoading()
                    }

                })
    }
}
