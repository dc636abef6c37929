/*
 * Immutable pair of an optional room id and optional content text.
 */
package com.dorvivia.main.bean

data class BeanCustomMessage(
    val roomId: Int?,
    val content: String?
)
