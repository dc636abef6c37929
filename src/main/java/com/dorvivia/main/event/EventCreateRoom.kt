/*
 * Event with no fields; HomeActivity reacts by refreshing its room list.
 */
package com.dorvivia.main.event

class EventCreateRoom {
    companion object {
        fun create(): EventCreateRoom = EventCreateRoom()
    }
}
