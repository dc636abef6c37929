/*
 * Sends an edited room title to the server and, on success, updates the cached title, posts an
 * EventRoomTitleUpdate and closes the screen. saveTitle needs an attached RoomTitleView to get the
 * room id. It then shows loading, builds a body with title and roomId, passes the call to
 * trackCall and then enqueues it. Each callback does nothing once isViewGone() is true, and every
 * path that runs dismisses loading.
 */
package com.dorvivia.main.room.modify.title

import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.RoomApi
import com.dorvivia.main.event.EventRoomTitleUpdate
import com.dorvivia.main.room.manager.RoomManager
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class TitleModifyPresenter : BasePresenter<RoomTitleView>() {

    fun saveTitle(title: String) {

        // With no attached view, no request is sent and no loading is shown.
        val roomId = view?.getRoomId() ?: return

        val map = HashMap<String, Any>()
        map["title"] = title
        map["roomId"] = roomId

        view?.showLoading(true)

        val body = RequestBodies.toRequestBody(map)

        val call = ApiFactory.create(RoomApi::class.java).updateTitle(body)

        // The call is passed to trackCall before enqueue, so it already has the call before any
        // callback can fire.
        trackCall(call)

        call.enqueue(object : HttpCallback<Any>(true, true) {

            override fun onSuccess(`object`: Any?) {

                if (isViewGone()) return

                view?.dismissLoading()

                errorMessage?.let(ToastHelper::show)

                RoomManager.editRoomTitle(title)

                EventBus.getDefault().post(EventRoomTitleUpdate(roomId, title))

                view?.close()
            }

            // A server code failure shows errorMessage when it is set and leaves the screen open;
            // the failure paths below only dismiss loading.
            override fun onCodeFailure(code: String) {

                if (isViewGone()) return

                view?.dismissLoading()

                errorMessage?.let(ToastHelper::show)
            }

            override fun onError(throwable: Throwable) {

                if (isViewGone()) return

                view?.dismissLoading()
            }

            override fun onNetworkError() {

                if (isViewGone()) return

                view?.dismissLoading()
            }

            override fun onBodyEmpty() {

                if (isViewGone()) return

                view?.dismissLoading()
            }
        })

    }

}
