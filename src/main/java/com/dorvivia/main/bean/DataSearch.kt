/*
 * Both fields start null, so readers must handle a missing page or total.
 */
package com.dorvivia.main.bean

/**
 * A page of search results: `{content, totalElements}`.
 */
class DataSearch<T> {
    var content: ArrayList<T>? = null
    var totalElements: Int? = null
}
