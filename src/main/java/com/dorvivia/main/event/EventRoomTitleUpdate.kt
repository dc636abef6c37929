/*
 * HomeActivity copies this title onto the listed room with the same roomId.
 */
package com.dorvivia.main.event

class EventRoomTitleUpdate(
    val roomId: Int,
    val title: String
) {

    companion object
}
