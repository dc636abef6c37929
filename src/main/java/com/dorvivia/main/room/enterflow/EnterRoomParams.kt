package com.dorvivia.main.room.enterflow

/**
 * Description：进入房间的参数
 */
class EnterRoomParams {

    /**
     * Starts at 0, while title, notice and ownerUid start as null.
     */
    var roomId: Int = 0

    /**房间标题*/
    var title:String?=null

    var notice: String? = null
    var ownerUid: String? = null
}
