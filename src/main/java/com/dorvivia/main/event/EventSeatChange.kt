/*
 * Wraps an immutable kind and uid pair. create only forwards to the constructor, so both ways of
 * building give identical events.
 */
package com.dorvivia.main.event

/**
 * A seat change: kind 1 when the user uid took a seat, 2 when they left one, 3 when the room's
 * members were reloaded. uid may be null, unlike the string fields of other room events.
 */
class EventSeatChange(
    val kind: Int,
    val uid: String?
) {

    companion object {
        fun create(kind: Int, uid: String?): EventSeatChange = EventSeatChange(kind, uid)
    }
}
