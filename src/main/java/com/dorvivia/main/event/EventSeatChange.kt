package com.dorvivia.main.event

/**
 * text may be null, unlike the string fields of other room events.
 */
class EventRoomIdText(
    val roomId: Int,
    val text: String?
) {

    companion object {
        fun create(roomId: Int, text: String?): EventRoomIdText = EventRoomIdText(roomId, text)
    }
}
