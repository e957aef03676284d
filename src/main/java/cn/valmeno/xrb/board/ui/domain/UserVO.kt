/*
 * Holds a user for the UI and passes it between Android components as a Parcelable. The five
 * constructor fields are set once, while boardId, cardId and number can be filled in later, and
 * all eight go into the parcel. Equality and hashing use only accountId, so two instances with the
 * same accountId match in sets and maps even when their names or other fields differ.
 */
package cn.valmeno.xrb.board.ui.domain

import android.os.Parcel
import android.os.Parcelable

/**
 * 务必注意 [accountId] 和 [banLiId] 的不同！
 * 用户实体
 * @param accountId 用户 id，一般用于广播给后台
 * @param banLiId 用户 id，一般用于往外展示
 * @param name 用户名
 * @param boardId 小蜜蜂所在的 boardId，目前而言，
 * 仅小蜜蜂来源的 UserBean，需要设置这个字段以用于展示
 * @param cardId 小蜜蜂所在的 cardId，目前而言，
 * 仅小蜜蜂来源的 UserBean，需要设置这个字段以用于展示
 * @param number 人数
 */
class UserVO(
    val accountId: String,
    val banLiId: String? = null,
    val name: String,
    val avatar: String? = null,
    val mobile: String? = null
) : Parcelable {

    var boardId: String? = null
    var cardId: String? = null// 小蜜蜂卡片id 或者名片id
    var number = 0

    /**
     * Reads the fields in exactly the order writeToParcel writes them. accountId and name are
     * forced non-null, so a parcel holding null in either slot throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()
    ) {
        boardId = parcel.readString()
        cardId = parcel.readString()
        number = parcel.readInt()
    }

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is UserVO) return false
        return this.accountId == other.accountId
    }

    override fun hashCode(): Int {
        return accountId.hashCode()
    }

    override fun toString(): String {
        return "UserVO(accountId='$accountId', banLiId=$banLiId, name='$name', avatar=$avatar, mobile=$mobile, boardId=$boardId, cardId=$cardId, number=$number)"
    }

    /**
     * The write order must match the reading constructor. A new field has to be added at the same
     * position in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(accountId)
            writeString(banLiId)
            writeString(name)
            writeString(avatar)
            writeString(mobile)
            writeString(boardId)
            writeString(cardId)
            writeInt(number)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * These ids are plain string constants in a nested object. They are separate from the
     * companion, which serves as the Parcelable CREATOR.
     */
    object ID {
        const val ID_ADD = "plus"
        const val ID_DELETE = "delete"
        const val ID_BOARD = "board_member"
        const val ID_CARD = "card_member"
    }

    companion object CREATOR : Parcelable.Creator<UserVO> {
        override fun createFromParcel(parcel: Parcel): UserVO {
            return UserVO(parcel)
        }

        override fun newArray(size: Int): Array<UserVO?> {
            return arrayOfNulls(size)
        }
    }
}
