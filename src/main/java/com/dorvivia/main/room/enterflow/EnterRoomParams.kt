package com.dorvivia.main.room.enterflow

/**
 * Description：进入房间的参数
 */
class EnterRoomParams {

    /**
     * Starts at 0, while password, nickname and roomName start as null.
     */
    var enterType: Int = 0

    /**房间密码*/
    var password:String?=null

    var nickname: String? = null
    var roomName: String? = null

    companion object
}
