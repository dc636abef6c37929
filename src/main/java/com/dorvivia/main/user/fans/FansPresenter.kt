/*
 * Loads pages of followers for the uid the view supplies, and switches the follow state of single
 * rows. fetchPage builds a limit/offset request, sends it through AccountApi.getFollowerList and
 * feeds the result into the view's adapter and onLoadResult; toggleFollow picks addFollow or
 * delFollow from the row's current followerFlag. Each callback first checks isViewGone and does
 * nothing once the view is gone, and each call is handed to trackCall before it is enqueued.
 * Successful follow changes are applied by mutating the bean itself and notifying its row, which
 * FansAdapter then redraws from the flag.
 */
package com.dorvivia.main.user.fans

import com.dorvivia.base.UserSession
import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.api.response.DataPageInfoWrapper
import com.dorvivia.base.presenter.ListPresenter
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.AccountApi
import com.dorvivia.main.bean.BeanFansFollow

class FansPresenter : ListPresenter<BeanFansFollow, FansListView>() {
    override fun fetchPage(page: Int, pageSize: Int) {
        val uid = view?.getProfileUid()
        // A missing or empty uid sends no request and reports no load result at all.
        if (uid == null || uid.isEmpty()) {
            return
        }

        val params = HashMap<String, Any>()
        //如果是自己，不传uid，则直接看到自己用户的粉丝列表
        if (UserSession.getUser().uid != uid) {
            params["uid"] = uid
        }
        params["limit"] = pageSize
        // The offset is page times pageSize: page 2 with a pageSize of 20 asks for rows starting
        // at offset 40.
        params["offset"] = pageSize * page
        val api = ApiFactory.create(AccountApi::class.java)
        val call = api.getFollowerList(RequestBodies.toRequestBody(params))
        trackCall(call)
        call.enqueue(object : HttpCallback<DataPageInfoWrapper<BeanFansFollow>>(true, true) {
            override fun onSuccess(result: DataPageInfoWrapper<BeanFansFollow>?) {
                if (isViewGone()) {
                    return
                }
                // A null pageInfo or list is passed as it is to setItems or addItems.
                val list = result?.pageInfo?.list
                val view = view
                // A response for firstPage replaces the list; any other page is appended to it.
                if (page == firstPage) {
                    view?.getAdapter()?.setItems(list)
                    view?.dismissLoading()
                } else {
                    view?.getAdapter()?.addItems(list)
                }
                // The total from pageInfo goes to isWithinData together with the success flag, and
                // a success carries no message.
                onLoadResult(page, true, isWithinData(true, result?.pageInfo?.total), false, null)
            }

            override fun onError(throwable: Throwable) {
                if (isViewGone()) {
                    return
                }
                // The failure branches differ only in the last two arguments: onError alone passes
                // true as the fourth, and only onError and onCodeFailure forward errorMessage.
                onLoadResult(page, false, isWithinData(false, 0), true, errorMessage)
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }
                onLoadResult(page, false, isWithinData(false, 0), false, errorMessage)
            }

            override fun onBodyEmpty() {
                if (isViewGone()) {
                    return
                }
                onLoadResult(page, false, isWithinData(false, 0), false, null)
            }

            override fun onNetworkError() {
                if (isViewGone()) {
                    return
                }
                onLoadResult(page, false, isWithinData(false, 0), false, null)
            }
        })
    }

    /**
     * The request is chosen from the flag as it stands at the tap. The flag changes only after the
     * server answers with success, so a failed call leaves the row as it was.
     */
    fun toggleFollow(position: Int, item: BeanFansFollow) {
        if (item.followerFlag) {
            unfollow(position, item)
        } else {
            follow(position, item)
        }
    }

    /**
     * 取消关注
     */
    private fun unfollow(position: Int, item: BeanFansFollow) {
        // The loading overlay shown here is dismissed in each of the five callbacks, unless the
        // view is already gone.
        view?.showLoading(true)
        val api = ApiFactory.create(AccountApi::class.java)
        val call = api.delFollow(item.memberUid)
        trackCall(call)
        call.enqueue(object : HttpCallback<Any?>(true, true) {
            override fun onSuccess(data: Any?) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                // Mutates the same bean the row was bound with, then redraws the position captured
                // at bind time.
                item.followerFlag = false
                view?.getAdapter()?.notifyItemChanged(position)
            }

            override fun onError(throwable: Throwable) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                // Only onError and onCodeFailure show a toast, and only when errorMessage is
                // non-null; empty bodies and network errors just dismiss the overlay.
                errorMessage?.let { ToastHelper.show(it) }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                errorMessage?.let { ToastHelper.show(it) }
            }

            override fun onBodyEmpty() {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
            }

            override fun onNetworkError() {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
            }
        })
    }

    /**
     * 增加关注
     */
    private fun follow(position: Int, item: BeanFansFollow) {
        view?.showLoading(true)
        val api = ApiFactory.create(AccountApi::class.java)
        // Mirrors unfollow, except that it calls addFollow and sets followerFlag to true on
        // success.
        val call = api.addFollow(item.memberUid)
        trackCall(call)
        call.enqueue(object : HttpCallback<Any?>(true, true) {
            override fun onSuccess(data: Any?) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                item.followerFlag = true
                view?.getAdapter()?.notifyItemChanged(position)
            }

            override fun onError(throwable: Throwable) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                errorMessage?.let { ToastHelper.show(it) }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                errorMessage?.let { ToastHelper.show(it) }
            }

            override fun onBodyEmpty() {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
            }

            override fun onNetworkError() {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
            }
        })
    }
}
