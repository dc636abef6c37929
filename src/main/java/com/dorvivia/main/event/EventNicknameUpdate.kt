/*
 * Event carrying a nickname string, built directly or through create.
 */
package com.dorvivia.main.event

class EventNicknameUpdate(
    val nickname: String
) {
    companion object {
        fun create(nickname: String): EventNicknameUpdate = EventNicknameUpdate(nickname)
    }
}
