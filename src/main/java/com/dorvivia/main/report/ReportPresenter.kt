/*
 * Sends one report request and drives the view through it. It maps the generic target id onto
 * either roomId or againstUid, builds a flat parameter map and posts it through
 * MiscApi.reportUser. Every callback first returns if isViewGone() is true, then hides the loading
 * indicator shown before the request. Only onSuccess closes the view. The error paths show
 * errorMessage when there is one and leave the form as it is.
 */
package com.dorvivia.main.report

import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.MiscApi

class ReportPresenter : BasePresenter<ReportView>() {

    fun report(type: Int, id: String, reasonType: Int, reasonDesc: String?, imgs: String) {
        // Both keys are always sent, and the one not used stays "". For example, type 1 with id
        // "42" sends againstUid "42" and roomId "".
        var roomId = ""
        var againstUid = ""
        // Type 0 reports a room, any other type reports a user
        if (type == 0) {
            roomId = id
        } else {
            againstUid = id
        }
        val params = HashMap<String, Any>()
        params["type"] = type
        params["reasonType"] = reasonType
        // A null description is sent as "", so the map never holds a null value.
        params["reasonDesc"] = reasonDesc ?: ""
        params["imgs"] = imgs
        params["againstUid"] = againstUid
        params["roomId"] = roomId
        // Each of the five callbacks below calls dismissLoading unless the view is gone, which
        // pairs with this call.
        view?.showLoading(true)
        val requestBody = RequestBodies.toRequestBody(params)
        val call = ApiFactory.create(MiscApi::class.java).reportUser(requestBody)
        // The call is tracked before enqueue, so it is already registered by the time any callback
        // can fire.
        trackCall(call)
        call.enqueue(object : HttpCallback<Any>(true, true) {
            override fun onSuccess(result: Any?) {
                if (isViewGone()) return
                view?.dismissLoading()
                // A successful response can still carry a message, which is shown as a toast
                // before the view is closed.
                errorMessage?.let {
                    ToastHelper.show(it)
                }
                view?.close()
            }

            override fun onError(t: Throwable) {
                if (isViewGone()) return
                view?.dismissLoading()
                errorMessage?.let {
                    ToastHelper.show(it)
                }
            }

            override fun onCodeFailure(code: String) {
                if (isViewGone()) return
                view?.dismissLoading()
                errorMessage?.let {
                    ToastHelper.show(it)
                }
            }

            // An empty body and a network error only hide the loading indicator and show no toast.
            override fun onBodyEmpty() {
                if (isViewGone()) return
                view?.dismissLoading()
            }

            override fun onNetworkError() {
                if (isViewGone()) return
                view?.dismissLoading()
            }
        })
    }

}
