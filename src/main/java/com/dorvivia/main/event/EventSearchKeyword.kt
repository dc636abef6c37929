/*
 * Nothing here trims or checks the keyword. That is left to whoever builds the event.
 */
package com.dorvivia.main.event

/**
 * The search box's text, trimmed and not empty, for the room and user result lists.
 * Companion is empty, so instances are built through the constructor directly.
 */
class EventSearchKeyword(
    val keyword: String
) {

    companion object
}
