package com.selvivex.shigongbao.module.installment.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A repayment plan of an installment period; plan is the number sent when the installment is created.
 */
data class Plan(
    val plan: Int,
    val title: String,
    val desc: String,
    val planDetails: List<PlanDetail>
) : Parcelable {
    /**
     * List state only, outside the constructor and the parcel.
     */
    var selected: Boolean = false
    var expand: Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(plan)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeList(planDetails)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Plan> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Plan = Plan(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readArrayList(PlanDetail::class.java.classLoader) as List<PlanDetail>
        )

        override fun newArray(size: Int): Array<Plan?> = arrayOfNulls(size)
    }
}
