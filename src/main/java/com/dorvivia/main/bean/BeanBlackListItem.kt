/*
 * A blocked member's uid, nickname and photo, all nullable.
 */
package com.dorvivia.main.bean

class BeanBlackListItem {
    var memberUid: String? = null
    var nickname: String? = null
    var photo: String? = null
}
