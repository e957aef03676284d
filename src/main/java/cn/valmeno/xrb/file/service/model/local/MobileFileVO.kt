/*
 * Describes one file or folder shown to the user, and can be carried between Android components as
 * a Parcelable.
 */
package cn.valmeno.xrb.file.service.model.local

import android.os.Parcel
import android.os.Parcelable

class MobileFileVO(var name: String = "", var path: String = "", var length: String = "", var time: String = "",
                   var from: String = "", var type: String = "", var isFolder: Boolean = false,
                   var isChecked: Boolean = false) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them. isChecked is never written,
     * so a rebuilt object always has isChecked set to false.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()!!
        path = parcel.readString()!!
        length = parcel.readString()!!
        time = parcel.readString()!!
        from = parcel.readString()!!
        type = parcel.readString()!!
        isFolder = parcel.readByte() != 0.toByte()
    }

    /**
     * Two objects are equal when their paths match, whatever their names, sizes or flags.
     */
    override fun equals(other: Any?): Boolean {
        if (other is MobileFileVO) {
            return path == other.path
        }
        return false
    }

    override fun toString(): String {
        return "MobileFileVO{" + "name='" + name + '\''.toString() + ", path='" + path + '\''.toString() + ", type='" + type + '\''.toString() + ", isFolder=" + isFolder + '}'.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeString(length)
        parcel.writeString(time)
        parcel.writeString(from)
        parcel.writeString(type)
        // The Boolean is stored as a single byte, 1 for a folder and 0 otherwise, and the
        // constructor reads it back by comparing with 0.
        parcel.writeByte(if (isFolder) 1.toByte() else 0.toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the Parcelable creator by the static field name CREATOR, which is why the
     * companion object carries that name.
     */
    companion object CREATOR : Parcelable.Creator<MobileFileVO> {
        override fun createFromParcel(parcel: Parcel): MobileFileVO {
            return MobileFileVO(parcel)
        }

        override fun newArray(size: Int): Array<MobileFileVO?> {
            return arrayOfNulls(size)
        }
    }

}
