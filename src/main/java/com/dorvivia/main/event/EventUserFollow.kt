/*
 * Event pairing a user id with a follow flag; create sits in companion FACTORY.
 */
package com.dorvivia.main.event

class EventUserFollow(
    val uid: String,
    val follow: Boolean
) {

    companion object FACTORY {
        fun create(uid: String, follow: Boolean): EventUserFollow = EventUserFollow(uid, follow)
    }
}
