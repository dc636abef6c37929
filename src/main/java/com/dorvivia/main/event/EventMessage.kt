package com.dorvivia.main.event

/**
 * Companion is empty, so instances are built through the constructor directly.
 */
class EventMessage(
    val text: String
) {

    companion object
}
