/*
 * parse builds a new Gson per call and returns null instead of throwing when the JSON does not
 * fit; roomId defaults to 0.
 */
package com.dorvivia.main.bean

import com.google.gson.Gson

/**
 * A room or mic invitation carried in an IM message.
 */
class BeanInvitationContent {
    var roomId: Int = 0
    var roomName: String? = null
    var memberUid: String? = null
    var nickname: String? = null

    companion object {
        fun parse(json: String): BeanInvitationContent? =
            runCatching { Gson().fromJson(json, BeanInvitationContent::class.java) }.getOrNull()
    }
}
