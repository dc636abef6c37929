/*
 * A user shown on the home page; every field is nullable.
 */
package com.dorvivia.main.bean

class BeanHomeUser {
    var memberUid: String? = null
    var nickname: String? = null
    var photo: String? = null
    var signature: String? = null
}
