/*
 * Wraps one row of the home room list. The type is fixed at construction, and each factory fills
 * only the matching field (bannerList, roomItem or roomEmpty), leaving the other two null.
 */
package com.dorvivia.main.bean

/**
 * 房间列表条目封装
 */
class BeanHomeItemWrapper(type: Int) {

    companion object {
        const val TYPE_BANNER = 1
        const val TYPE_ITEM = 2
        const val TYPE_EMPTY = 3

        fun ofBanners(bannerList: ArrayList<BeanHomeBanner>): BeanHomeItemWrapper {
            val wrapper = BeanHomeItemWrapper(TYPE_BANNER)
            wrapper.bannerList = bannerList
            return wrapper
        }

        fun ofRoom(room: BeanHomeRoom): BeanHomeItemWrapper {
            val wrapper = BeanHomeItemWrapper(TYPE_ITEM)
            wrapper.roomItem = room
            return wrapper
        }

        fun ofEmpty(empty: BeanHomeEmpty): BeanHomeItemWrapper {
            val wrapper = BeanHomeItemWrapper(TYPE_EMPTY)
            wrapper.roomEmpty = empty
            return wrapper
        }
    }

    /**
     * type is read-only, so a row cannot change kind after creation.
     */
    val type = type
    var bannerList: ArrayList<BeanHomeBanner>? = null
    var roomItem: BeanHomeRoom? = null
    var roomEmpty: BeanHomeEmpty?= null
}
