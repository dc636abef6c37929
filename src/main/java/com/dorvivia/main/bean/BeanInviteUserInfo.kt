/*
 * Holds an invited user's profile plus the invitation id, room id and a status that starts at 0.
 */
package com.dorvivia.main.bean

class BeanInviteUserInfo {
    var memberUid: String? = null
    var nickname: String? = null
    var photo: String? = null
    var signature: String? = null
    var invitationId: String? = null
    var roomId: Int? = null
    var status: Int = 0
}
