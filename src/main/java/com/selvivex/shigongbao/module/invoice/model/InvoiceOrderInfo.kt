/*
 * Holds one order's invoice fields and a mutable selection flag, and lets Android pass the object
 * between components as a Parcel. writeToParcel and createFromParcel must keep the same order:
 * seven strings, then the flag as an int.
 */
package com.selvivex.shigongbao.module.invoice.model

import android.os.Parcel
import android.os.Parcelable

data class InvoiceOrderInfo(
    val address: String,
    val amount: String,
    val endDate: String,
    val goodsModel: String,
    val orderId: String,
    val orderType: String,
    val startDate: String,
    var isChecked: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(amount)
        parcel.writeString(endDate)
        parcel.writeString(goodsModel)
        parcel.writeString(orderId)
        parcel.writeString(orderType)
        parcel.writeString(startDate)
        // The Boolean is written as 1 or 0 with writeInt, and createFromParcel reads any nonzero
        // value back as true.
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InvoiceOrderInfo> {
        override fun createFromParcel(parcel: Parcel): InvoiceOrderInfo {
            // Arguments are read in exactly the order they were written, and a null string fails
            // its !! assertion and throws.
            return InvoiceOrderInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<InvoiceOrderInfo?> {
            return arrayOfNulls(size)
        }
    }
}
