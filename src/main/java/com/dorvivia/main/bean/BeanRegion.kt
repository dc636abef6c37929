/*
 * Immutable region entry with its name, first character, pinyin and number.
 */
package com.dorvivia.main.bean

data class BeanRegion(
    val name: String,
    val firstChar: Char,
    val pinyin: String,
    val number: String
)
