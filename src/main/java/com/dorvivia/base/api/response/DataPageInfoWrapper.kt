/*
 * Every field is nullable and starts null, so a page that lacks list, total or isLastPage leaves
 * that field null for callers to check.
 */
package com.dorvivia.base.api.response

/**
 * A page of results: `{pageInfo: {list, total, isLastPage}}`.
 */
class DataPageInfoWrapper<T> {
    var pageInfo: PageInfo<T>? = null

    class PageInfo<T> {
        var list: ArrayList<T>? = null
        var total: Int? = null
        var isLastPage: Boolean? = null
    }
}
