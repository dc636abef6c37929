/*
 * A follow-list entry; followFlag and followerFlag default to false, and the other fields are
 * nullable.
 */
package com.dorvivia.main.bean

class BeanFansFollow {
    var memberUid: String? = null
    var nickname: String? = null
    var photo: String? = null
    var signature: String? = null
    var followFlag: Boolean = false
    var followerFlag: Boolean = false
}
