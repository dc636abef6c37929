/*
 * Wraps one row of a room detail list. type selects which of roomInfo, user or otherCount is
 * meaningful. Each companion factory sets the type together with its one matching field, leaving
 * the others null or 0.
 */
package com.dorvivia.main.bean

/**
 * 房间详情列表条目封装
 */
class BeanDetailItemWrapper {
    companion object {
        const val TYPE_TITLE_NOTICE = 0    // 房间标题封装
        const val TYPE_ANCHOR_USER = 1     // 房间主播封装
        const val TYPE_OTHER_TITLE = 2     // 其他观众标题封装
        const val TYPE_OTHER_USER = 3      // 其他观众封装

        fun ofRoomInfo(roomInfo: BeanDetailRoomInfo): BeanDetailItemWrapper {
            val wrapper = BeanDetailItemWrapper()
            wrapper.type = TYPE_TITLE_NOTICE
            wrapper.roomInfo = roomInfo

            return wrapper
        }

        fun ofAnchorUser(userInfo: BeanDetailUser): BeanDetailItemWrapper {
            val wrapper = BeanDetailItemWrapper()
            wrapper.type = TYPE_ANCHOR_USER
            wrapper.user = userInfo

            return wrapper
        }

        fun ofOtherUser(userInfo: BeanDetailUser): BeanDetailItemWrapper {
            val wrapper = BeanDetailItemWrapper()
            wrapper.type = TYPE_OTHER_USER
            wrapper.user = userInfo

            return wrapper
        }

        /**
         * otherCount is stored as given, with no check for zero or negative values.
         */
        fun ofOtherTitle(otherCount: Int): BeanDetailItemWrapper {
            val wrapper = BeanDetailItemWrapper()
            wrapper.type = TYPE_OTHER_TITLE
            wrapper.otherCount = otherCount

            return wrapper
        }

    }

    /**
     * A wrapper built directly rather than through a factory defaults to TYPE_ANCHOR_USER with a
     * null user.
     */
    var type: Int = TYPE_ANCHOR_USER
    var roomInfo: BeanDetailRoomInfo? = null
    var otherCount: Int = 0
    var user: BeanDetailUser? = null
}
