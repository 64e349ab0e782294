/*
 * Holds one entry of a construction log, with text, an operation time, and a type code with its
 * description, and parcels itself as three strings and an int. ConstructionLogBean writes these
 * fields inline inside its own parcel, so this constructor's read order must stay the same as
 * writeToParcel.
 */
package com.selvivex.shigongbao.module.order.model

import android.os.Parcel
import android.os.Parcelable

data class ConstructionRecordBean(
    val context: String,
    val operationTime: String,
    val type: Int,
    val typeDesc: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(context)
        parcel.writeString(operationTime)
        parcel.writeInt(type)
        parcel.writeString(typeDesc)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConstructionRecordBean> {
        override fun createFromParcel(parcel: Parcel): ConstructionRecordBean {
            return ConstructionRecordBean(parcel)
        }

        override fun newArray(size: Int): Array<ConstructionRecordBean?> {
            return arrayOfNulls(size)
        }
    }

}
