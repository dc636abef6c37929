/*
 * HomeActivity reloads its top avatar image from this event's URL.
 */
package com.dorvivia.main.event

class EventAvatarUpdate(
    val url: String
) {
    companion object {
        fun create(url: String): EventAvatarUpdate = EventAvatarUpdate(url)
    }
}
