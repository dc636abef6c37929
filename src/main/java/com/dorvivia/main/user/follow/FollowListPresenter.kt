/*
 * Loads pages of a user's follow list and flips the follow state of single rows. fetchPage, the
 * ListPresenter override, posts uid, limit and offset to getFollowList, then replaces or appends
 * the adapter's rows and reports through onLoadResult. toggleFollow picks addFollow or delFollow
 * from the row's current followFlag. Each of those shows a loading indicator, and only a
 * successful response flips the flag and redraws that row. Every callback first checks isViewGone
 * and does nothing once the view is gone.
 */
package com.dorvivia.main.user.follow

import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.api.response.BaseResponse
import com.dorvivia.base.api.response.DataPageInfoWrapper
import com.dorvivia.base.presenter.ListPresenter
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.AccountApi
import com.dorvivia.main.bean.BeanFansFollow
import retrofit2.Call
import java.util.HashMap

class FollowListPresenter: ListPresenter<BeanFansFollow, FollowListView>() {

    protected override fun fetchPage(page: Int, limit: Int) {
        val view = view
        if (view == null) {
            return
        }
        // Without a profile uid, no request is sent and no result is reported.
        val uid: String? = view.getProfileUid()
        if (uid == null || uid.isEmpty()) {
            return
        }
        val body: MutableMap<String, Any?> = HashMap<String, Any?>()
        body.put("uid", uid)
        body.put("limit", limit)
        // Offset counts rows, not pages: page 2 with limit 20 gives offset 40.
        body.put("offset", limit * page)
        val call: Call<BaseResponse<DataPageInfoWrapper<BeanFansFollow>>> =
            ApiFactory.create(AccountApi::class.java).getFollowList(RequestBodies.toRequestBody(body))
        trackCall(call)
        call.enqueue(object : HttpCallback<DataPageInfoWrapper<BeanFansFollow>>(true, true) {
            override fun onSuccess(data: DataPageInfoWrapper<BeanFansFollow>?) {
                // Each callback returns at once when isViewGone is true, before it touches the
                // view captured above.
                if (isViewGone()) {
                    return
                }
                // If data or pageInfo is missing, the list is null, and that null is handed to
                // setItems or addItems as is.
                val items: ArrayList<BeanFansFollow>? = data?.pageInfo?.list
                // A response for the page equal to firstPage replaces the list; any other page is
                // appended after the rows already shown.
                if (page == firstPage) {
                    view?.getAdapter()?.setItems(items)
                    view?.dismissLoading()
                } else {
                    view?.getAdapter()?.addItems(items)
                }
                // Success passes the response's total to isWithinData, while every failure path
                // passes false and 0 instead.
                onLoadResult(page, true, isWithinData(true, data?.pageInfo?.total), false, null)
            }

            // The failure callbacks differ only in their arguments: onError passes true as the
            // fourth argument, and onError and onCodeFailure pass errorMessage while the other two
            // pass null.
            override fun onError(t: Throwable) {
                if (isViewGone()) {
                    return
                }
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
     * Chooses the request from the flag as it is now, so a row marked followed is unfollowed and
     * the reverse.
     */
    fun toggleFollow(position: Int, item: BeanFansFollow) {
        if (item.followFlag) {
            unfollowUser(position, item)
        } else {
            followUser(position, item)
        }
    }

    /**
     * showLoading(true) runs before the request, and each callback that still has a view closes it
     * with dismissLoading.
     */
    private fun unfollowUser(position: Int, item: BeanFansFollow) {
        val view = view
        if (view != null) {
            view.showLoading(true)
        }
        val call: Call<BaseResponse<Any>> = ApiFactory.create(AccountApi::class.java).delFollow(item.memberUid)
        trackCall(call)
        call.enqueue(object : HttpCallback<Any>(true, true) {
            override fun onSuccess(data: Any?) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                // The flag changes only after the server accepts the request, so a failed call
                // leaves the row as it was; position is the one the click reported.
                item.followFlag = false
                view?.getAdapter()?.notifyItemChanged(position)
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                // errorMessage is shown only when non-null, while the empty-body and network-error
                // paths close the indicator without a message.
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
     * Mirrors unfollowUser, but calls addFollow and sets followFlag to true on success, with the
     * same loading and error handling.
     */
    private fun followUser(position: Int, item: BeanFansFollow) {
        val view = view
        if (view != null) {
            view.showLoading(true)
        }
        val call: Call<BaseResponse<Any>> = ApiFactory.create(AccountApi::class.java).addFollow(item.memberUid)
        trackCall(call)
        call.enqueue(object : HttpCallback<Any>(true, true) {
            override fun onSuccess(data: Any?) {
                if (isViewGone()) {
                    return
                }
                view?.dismissLoading()
                item.followFlag = true
                view?.getAdapter()?.notifyItemChanged(position)
            }

            override fun onError(t: Throwable) {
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
