/*
 * Holds the extra fields of a push payload as a Parcelable so it can travel in an Intent or
 * Bundle. The Parcel constructor and writeToParcel must read and write the five fields in the same
 * order and types, or every field after a mismatch is read wrongly.
 */
package com.dorvivia.main.bean

import android.os.Parcel
import android.os.Parcelable

class BeanPushExtra() : Parcelable {

    var nickname: String? = null
    var roomtitle: String? = null
    var roomId: Int = 0
    var type: String? = null
    var memberuid: String? = null

    constructor(parcel: Parcel) : this() {
        nickname = parcel.readString()
        roomtitle = parcel.readString()
        roomId = parcel.readInt()
        type = parcel.readString()
        memberuid = parcel.readString()
    }

    /**
     * True only when type equals "invite" exactly; a null type gives false.
     */
    fun isInviteType(): Boolean = TYPE_INVITE == type

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nickname)
        parcel.writeString(roomtitle)
        parcel.writeInt(roomId)
        parcel.writeString(type)
        parcel.writeString(memberuid)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BeanPushExtra> {

        const val TYPE_INVITE = "invite"

        override fun createFromParcel(parcel: Parcel): BeanPushExtra = BeanPushExtra(parcel)
        override fun newArray(size: Int): Array<BeanPushExtra?> = arrayOfNulls(size)
    }
}
