/*
 * Parcels one order with its amount, two quota figures and a list of CreditInstallDetails. Each
 * detail is nested inline after a count, reusing that class's own parcel layout in the same order
 * on both sides.
 */
package com.selvivex.shigongbao.module.installment.model

import android.os.Parcel
import android.os.Parcelable

data class CreditInstallmentItem(
    val orderAmount: Float,
    val orderId: String,
    val orderName: String,
    val quota: Float,
    val totalQuota: Float,
    val details: List<CreditInstallDetails>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(orderAmount)
        parcel.writeString(orderId)
        parcel.writeString(orderName)
        parcel.writeFloat(quota)
        parcel.writeFloat(totalQuota)
        parcel.writeInt(details.size)
        details.forEach {
            // Details carry no class marker, so createFromParcel must call CreditInstallDetails
            // directly at this same position.
            it.writeToParcel(parcel, it.describeContents())
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreditInstallmentItem> {
        override fun createFromParcel(parcel: Parcel): CreditInstallmentItem {
            val orderAmount = parcel.readFloat()
            val orderId = parcel.readString()
            val orderName = parcel.readString()
            val quota = parcel.readFloat()
            val totalQuota = parcel.readFloat()
            // Example: with two details the Parcel holds 2 and then each detail's fields. Reading
            // the count first sizes the list and drives exactly two nested reads.
            val size = parcel.readInt()
            val details = ArrayList<CreditInstallDetails>(size).apply {
                for (i in 0 until size) {
                    add(CreditInstallDetails.createFromParcel(parcel))
                }
            }
            // A null orderId or orderName in the Parcel throws here.
            return CreditInstallmentItem(orderAmount, orderId!!, orderName!!, quota, totalQuota, details)
        }

        override fun newArray(size: Int): Array<CreditInstallmentItem?> {
            return arrayOfNulls(size)
        }
    }
}
