/*
 * Holds one construction log, made of summary fields plus a list of ConstructionRecordBean
 * entries, and flattens it into a Parcel. writeToParcel and the Parcel constructor must use the
 * same order: nine scalar values, then a record count, then each record written inline.
 */
package com.selvivex.shigongbao.module.order.model

import android.os.Parcel
import android.os.Parcelable

data class ConstructionLogBean(
    val allTime: String,
    val authStatus: Boolean,
    val model: String,
    val name: String,
    val number: Int,
    val phone: String,
    val suspendTime: String,
    val totalTime: String,
    val url: String,
    val record: List<ConstructionRecordBean>
) : Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes, so moving or adding a field on one side
     * only would shift every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt().let { count ->
            ArrayList<ConstructionRecordBean>(count).apply {
                var remaining = count
                // Reads count records back to back, so a count of 3 gives three createFromParcel
                // calls and a count of 0 gives an empty list.
                while (remaining != 0) {
                    // Records are written inline without a class name, so read them through the creator directly
                    add(ConstructionRecordBean.CREATOR.createFromParcel(parcel))
                    remaining--
                }
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(allTime)
        // The boolean is stored as 1 or 0, which the reader turns back with != 0.
        parcel.writeInt(if (authStatus) 1 else 0)
        parcel.writeString(model)
        parcel.writeString(name)
        parcel.writeInt(number)
        parcel.writeString(phone)
        parcel.writeString(suspendTime)
        parcel.writeString(totalTime)
        parcel.writeString(url)
        // The size goes first so the reader knows how many inline records follow.
        parcel.writeInt(record.size)
        record.forEach {
            it.writeToParcel(parcel, 0)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConstructionLogBean> {
        override fun createFromParcel(parcel: Parcel): ConstructionLogBean {
            return ConstructionLogBean(parcel)
        }

        override fun newArray(size: Int): Array<ConstructionLogBean?> {
            return arrayOfNulls(size)
        }
    }

}
