/*
 * One room search hit: its numeric id, photo and title, all mutable.
 */
package com.dorvivia.main.bean

class BeanSearchRoom {
    var roomId: Int = 0
    var photo: String? = null
    var title: String? = null
}
