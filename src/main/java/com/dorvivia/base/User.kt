/*
 * Serializable user record holding identity, access token, region and optional profile data. The
 * has methods check the nested UserInfo.
 */
package com.dorvivia.base

import java.io.Serializable

class User : Serializable {
    var uid: String = ""
    var account: String? = null
    var accessToken: String? = null
    var webId: String? = null
    var userInfoFlag = false
    var userInfo: UserInfo? = null
    var isInvited = false
    var region: String? = null

    fun hasNickname(): Boolean {
        // False when userInfo is null or its nickname is null or empty; hasAvatar applies the same
        // rule to photo.
        return !userInfo?.nickname.isNullOrEmpty()
    }

    fun hasAvatar(): Boolean {
        return !userInfo?.photo.isNullOrEmpty()
    }
}
