/*
 * A home room card; onlineCount is text, and mcUsers may be null.
 */
package com.dorvivia.main.bean

class BeanHomeRoom {
    var roomId: Int = 0
    var title: String? = null
    var notice: String? = null
    var onlineCount: String? = null
    var mcUsers: ArrayList<BeanHomeUser>? = null
    var memberUid: String? = null
}
