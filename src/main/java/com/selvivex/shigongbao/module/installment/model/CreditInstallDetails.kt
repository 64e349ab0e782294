/*
 * Carries one installment option across Android Parcels. writeToParcel writes the fields in a
 * fixed order, with the plan list after its size, and createFromParcel must read them back in
 * exactly that order.
 */
package com.selvivex.shigongbao.module.installment.model

import android.os.Parcel
import android.os.Parcelable

data class CreditInstallDetails(
    val fee: Float,
    val num: Int,
    val title: String,
    val total: String,
    val plans: List<Plan>
) : Parcelable {
    /**
     * Declared outside the constructor, so it is not parcelled and comes back false after a round
     * trip. Data-class equals, hashCode and copy also ignore it.
     */
    var selected: Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(fee)
        parcel.writeInt(num)
        parcel.writeString(title)
        parcel.writeString(total)
        parcel.writeInt(plans.size)
        plans.forEach {
            // Each plan is written inline with no type marker, so Plan's reader must consume
            // exactly what its writer puts out.
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreditInstallDetails> {

        override fun createFromParcel(parcel : Parcel): CreditInstallDetails {
            val fee = parcel.readFloat()
            val num = parcel.readInt()
            val title = parcel.readString()
            val total = parcel.readString()
            val size = parcel.readInt()
            val plans = ArrayList<Plan>(size).apply {
                for (i in 0 until size) {
                    add(Plan.CREATOR.createFromParcel(parcel))
                }
            }
            // A null title or total in the Parcel throws here.
            return CreditInstallDetails(fee, num, title!!, total!!, plans)
        }

        override fun newArray(size: Int): Array<CreditInstallDetails?> {
            return arrayOfNulls(size)
        }
    }
}
