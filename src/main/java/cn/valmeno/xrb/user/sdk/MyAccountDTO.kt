/*
 * Holds the signed-in user's account data and passes it between components as a Parcelable. The
 * secondary constructor and writeToParcel must handle the fields in the same order, with
 * updateType last. judgeUpdateType compares this account with a newer copy and reports which field
 * changed, using the UpdateType codes.
 */
package cn.valmeno.xrb.user.sdk

import android.os.Parcel
import android.os.Parcelable

/**
 * 用户信息DTO
 */
class MyAccountDTO @JvmOverloads constructor(
    var accountId: String,
    var banLiId: String = "",
    var name: String = "",
    var avatar: String = "",
    var mobile: String? = null,
    var wxName: String? = null,
    var wxOpenId: String? = null,
    var gmtCreate: Long = 0L,
    var lastUpdateTime: Long = 0L,
    var role: Int = UserRole.ROLE_USER,
    var starKanbanIds: MutableList<String> = ArrayList(),
    var gmtNoticeCount: Long = 0L,
    var unreadNoticeIds: MutableList<String> = ArrayList()
) : Parcelable {
    /**
     * Starts at -1, which equals UpdateType.UPDATE_NAME; it is not a constructor parameter, so it
     * is parcelled separately.
     */
    var updateType = -1

    /**
     * Reads the fields in the order writeToParcel writes them; the first four strings and both
     * lists use !!, so a null there throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.createStringArrayList()!!,
        parcel.readLong(),
        parcel.createStringArrayList()!!
    ) {
        // Read after the primary constructor runs, matching the final writeInt in writeToParcel.
        updateType = parcel.readInt()
    }

    object KEY {
        const val VALUE_KEY = "userParams"
    }

    object UpdateType {
        const val UPDATE_NAME = -1
        const val UPDATE_BANLI_ID = -2
        const val UPDATE_AVATAR = -3
        const val UPDATE_PHONE = -4
        const val BIND_WECHAT = -5
        const val UPDATE_NOTHING = -6
    }

    /**
     * Checks name, banLiId, avatar and mobile in that order and returns the first that differs; if
     * name and avatar both changed, the result is UPDATE_NAME. When none of the four differ, the
     * result is BIND_WECHAT.
     */
    fun judgeUpdateType(newMyAccountDTO: MyAccountDTO): Int {
        return when {
            this.name != newMyAccountDTO.name -> UpdateType.UPDATE_NAME
            this.banLiId != newMyAccountDTO.banLiId -> UpdateType.UPDATE_BANLI_ID
            this.avatar != newMyAccountDTO.avatar -> UpdateType.UPDATE_AVATAR
            this.mobile != newMyAccountDTO.mobile -> UpdateType.UPDATE_PHONE
            else -> UpdateType.BIND_WECHAT
        }
    }

    companion object CREATOR : Parcelable.Creator<MyAccountDTO> {
        override fun createFromParcel(parcel: Parcel): MyAccountDTO {
            return MyAccountDTO(parcel)
        }

        override fun newArray(size: Int): Array<MyAccountDTO?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any change to this order must be mirrored in the parcel constructor, or fields are read into
     * the wrong slots.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountId)
        parcel.writeString(banLiId)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeString(mobile)
        parcel.writeString(wxName)
        parcel.writeString(wxOpenId)
        parcel.writeLong(gmtCreate)
        parcel.writeLong(lastUpdateTime)
        parcel.writeInt(role)
        parcel.writeStringList(starKanbanIds)
        parcel.writeLong(gmtNoticeCount)
        parcel.writeStringList(unreadNoticeIds)
        parcel.writeInt(updateType)
    }
}
