/*
 * Sends an edited room notice to the server and, on success, updates the cached notice, broadcasts
 * the change and closes the screen. saveNotice takes the room id from the attached RoomNoticeView,
 * so a view must be attached before it is called. It then shows loading, builds a body with notice
 * and roomId, and enqueues RoomApi.updateNotice. Every callback returns at once when isViewGone()
 * is true. Otherwise each path dismisses the loading that saveNotice started.
 */
package com.dorvivia.main.room.modify.notice

import com.dorvivia.base.api.RequestBodies
import com.dorvivia.base.api.callback.HttpCallback
import com.dorvivia.base.api.client.ApiFactory
import com.dorvivia.base.presenter.BasePresenter
import com.dorvivia.base.toast.ToastHelper
import com.dorvivia.main.RoomApi
import com.dorvivia.main.event.EventRoomNoticeUpdate
import com.dorvivia.main.room.manager.RoomManager
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class NoticeModifyPresenter : BasePresenter<RoomNoticeView>() {

    fun saveNotice(notice: String) {

        // With no attached view, no request is sent and no loading is shown.
        val roomId = view?.getRoomId() ?: return

        // The map keys become the request fields, so a notice typed in room 12 goes out with
        // notice set to the text and roomId set to the Int 12.
        val map = HashMap<String, Any>()
        map["notice"] = notice
        map["roomId"] = roomId

        view?.showLoading(true)

        val body = RequestBodies.toRequestBody(map)

        ApiFactory.create(RoomApi::class.java).updateNotice(body)
                  .enqueue(object : HttpCallback<Any>(true, true) {

                      override fun onSuccess(`object`: Any?) {

                          if (isViewGone()) return

                          view?.dismissLoading()

                          errorMessage?.let(ToastHelper::show)

                          // The cached notice is edited before the event is posted, so the cache
                          // already holds the new text by the time any subscriber runs.
                          RoomManager.editRoomNotice(notice)

                          EventBus.getDefault().post(EventRoomNoticeUpdate(roomId, notice))

                          view?.close()
                      }

                      override fun onCodeFailure(code: String) {

                          if (isViewGone()) return

                          view?.dismissLoading()

                          errorMessage?.let(ToastHelper::show)
                      }

                      // The error, network and empty-body paths only dismiss loading, with no
                      // toast, and the screen stays open for another try.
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
