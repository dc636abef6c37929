/*
 * Holds a notifying member's uid, nickname and photo, with a createdAt that defaults to 0.
 */
package com.dorvivia.main.bean

class BeanNotification {
    var memberUid: String? = null
    var nickname: String? = null
    var photo: String? = null
    var createdAt: Long = 0
}
