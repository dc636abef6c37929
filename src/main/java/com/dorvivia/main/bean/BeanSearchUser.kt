/*
 * One user search hit: uid, nickname, photo and signature, all nullable.
 */
package com.dorvivia.main.bean

class BeanSearchUser {
    var memberUid: String? = null
    var nickname: String? = null
    var photo: String? = null
    var signature: String? = null
}
