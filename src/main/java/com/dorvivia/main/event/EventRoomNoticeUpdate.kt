/*
 * HomeActivity copies this notice onto the listed room with the same roomId.
 */
package com.dorvivia.main.event

class EventRoomNoticeUpdate(
    val roomId: Int,
    val notice: String
) {

    companion object
}
