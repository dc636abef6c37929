/*
 * Mutable holder of a room's id, mcCount, title and photo, with needRequest starting true.
 */
package com.dorvivia.main.bean

class BeanCachedCreateRoomInfo {
    var needRequest: Boolean = true

    var roomId: Int = 0

    var mcCount: Int = 0

    var title = ""

    var photo = ""
}
