/*
 * A serializable profile; uid starts empty and is never null, and the other fields may be null.
 */
package com.dorvivia.base

import java.io.Serializable

class UserInfo : Serializable {
    var uid: String = ""
    var memberUid: String? = null
    var nickname: String? = null
    var photo: String? = null
    var signature: String? = null
}
