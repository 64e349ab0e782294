/*
 * Carries one invoice history record and makes it Parcelable by hand. writeToParcel and
 * createFromParcel must read and write the same six fields in the same order.
 */
package com.selvivex.shigongbao.module.invoice.model

import android.os.Parcel
import android.os.Parcelable

data class InvoiceHistoryItem(
    val amount: String,
    val content: String,
    val createTime: String,
    val invoiceId: String,
    val invoiceType: Int,
    val status: String
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the five strings and one int in declaration order; createFromParcel reads them back
     * in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount)
        parcel.writeString(content)
        parcel.writeString(createTime)
        parcel.writeString(invoiceId)
        parcel.writeInt(invoiceType)
        parcel.writeString(status)
    }

    companion object CREATOR : Parcelable.Creator<InvoiceHistoryItem> {
        /**
         * Each readString is force-unwrapped, so a parcel holding a null string here throws a
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): InvoiceHistoryItem {
            return InvoiceHistoryItem(
                amount = parcel.readString()!!,
                content = parcel.readString()!!,
                createTime = parcel.readString()!!,
                invoiceId = parcel.readString()!!,
                invoiceType = parcel.readInt() ,
                status = parcel.readString()!!)
        }

        /**
         * Returns an array of nulls of the requested size, for Parcelable array support.
         */
        override fun newArray(size: Int): Array<InvoiceHistoryItem?> {
            return arrayOfNulls(size)
        }
    }
}
