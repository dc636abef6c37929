/*
 * Holds sign together with nickname and photo, all nullable.
 */
package com.dorvivia.main.bean

class BeanIMUserSign {
    var sign: String? = null
    var nickname: String? = null
    var photo: String? = null
}
