/*
 * Room details; roomId, roomType and deleted default to 0, 0 and false.
 */
package com.dorvivia.main.bean

/**
 * 房间信息
 */
class BeanDetailRoomInfo {
    var roomId: Int = 0
    var memberUid: String? = null // 房主
    var title: String? = null
    var notice: String? = null
    var roomType: Int = 0
    var deleted: Boolean = false

    companion object {
        /** A room that needs a mic request is type 0, an open one type 1. */
        fun roomTypeOf(needRequest: Boolean): Int = if (needRequest) 0 else 1

        /**
         * The two helpers agree: needRequest true gives 0 and isPublic true gives 1, so a public
         * room is one that needs no mic request.
         */
        fun toRoomType(isPublic: Boolean): Int = if (isPublic) 1 else 0
    }
}
