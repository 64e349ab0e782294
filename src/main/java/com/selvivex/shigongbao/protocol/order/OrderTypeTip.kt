/*
 * A type code with its description, title and content text, passed through a Parcel with a
 * matching write and read order.
 */
package com.selvivex.shigongbao.protocol.order

import android.os.Parcel
import android.os.Parcelable

data class OrderTypeTip(
    val value: Int,
    val desc: String,
    val title: String,
    val content: String
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderTypeTip> = Creator()
    }

    /**
     * Field order here must match createFromParcel: int value, then desc, title, content.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(value)
        parcel.writeString(desc)
        parcel.writeString(title)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<OrderTypeTip> {
        override fun createFromParcel(parcel: Parcel): OrderTypeTip {
            // Any null string read back throws NullPointerException through !!.
            return OrderTypeTip(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<OrderTypeTip?> {
            return arrayOfNulls(size)
        }
    }

}
