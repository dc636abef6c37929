package com.dorvivia.main.bean

/**
 * 房间用户关系
 */
class BeanDetailUser {
    companion object {
        const val INVALID_SEAT_INDEX = -1
        // 0为空闲位 ; 1在麦上 ; 2请求上麦
        const val TYPE_IDLE = 0
        const val TYPE_IN_SEAT = 1
        const val TYPE_WAIT_AGREE = 2
    }

    var photo: String? = null // 头像地址
    var nickname: String? = null // 昵称
    var memberUid: String? = null //UID
    var type: Int = 0 //  0为空闲位 ; 1在麦上 ; 2请求上麦
    var signature: String? = null
    /**
     * Stays -1 until a seat is assigned.
     */
    var seatIndex = INVALID_SEAT_INDEX
    var invitationId:String? = null
    /**
     * The list reference is fixed, but its contents may still be changed.
     */
    val mcUserList: ArrayList<String> = ArrayList()
    var followMemberUid: String?= null
    var status: Int = 0 // 房间内状态
    var seatClosed: Boolean = false // 房间内座位是否关闭  true 关闭,false 开启
    var seatMute: Boolean = false // 房间内座位是否禁言  true 禁言,false 开启
    var speaking: Boolean = false // 房间内mc是否说话  true 是,false 否
}
