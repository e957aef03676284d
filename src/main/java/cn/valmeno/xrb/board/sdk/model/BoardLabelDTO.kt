/*
 * Describes a parcelable board label with a transient checked flag. The parcel constructor and
 * writeToParcel must keep the same field order: labelId, name, color, then isChecked as one byte.
 * Equality and hashing use labelId only.
 */
package cn.valmeno.xrb.board.sdk.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class BoardLabelDTO(var labelId: String, var name: String? = null, var color: Int = 0) : Parcelable {
    var isChecked = false

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null labelId in the parcel
     * throws here because of the non-null assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt()
    ) {
        isChecked = parcel.readByte() != 0.toByte()
    }

    object PARAMS_KEY {
        const val KEY = "BoardLabelDTO"
        const val EMPTY_BOARD_LABEL = "null"
    }

    /**
     * Ignores name, color and isChecked, so a checked and an unchecked copy of the same label are
     * equal.
     */
    override fun equals(other: Any?): Boolean = other != null && other is BoardLabelDTO
            && this.labelId == other.labelId

    override fun hashCode(): Int = labelId.hashCode()

    override fun toString(): String {
        return "BoardLabelDTO(labelId='$labelId', name=$name, color=$color)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(labelId)
        parcel.writeString(name)
        parcel.writeInt(color)
        // isChecked is stored as 1 or 0, and the reader treats any non-zero byte as true.
        parcel.writeByte(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BoardLabelDTO> {
        override fun createFromParcel(parcel: Parcel): BoardLabelDTO {
            return BoardLabelDTO(parcel)
        }

        override fun newArray(size: Int): Array<BoardLabelDTO?> {
            return arrayOfNulls(size)
        }
    }


}
