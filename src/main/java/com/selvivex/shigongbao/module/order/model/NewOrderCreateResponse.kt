/*
 * Holds a single order id and makes it Parcelable by writing and reading that one string.
 */
package com.selvivex.shigongbao.module.order.model

import android.os.Parcel
import android.os.Parcelable

data class NewOrderCreateResponse(val orderId: String) : Parcelable {
    /**
     * The !! throws if the parcel holds null here, but writeToParcel only ever writes the non-null
     * orderId.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NewOrderCreateResponse> {
        override fun createFromParcel(parcel: Parcel): NewOrderCreateResponse {
            return NewOrderCreateResponse(parcel)
        }

        override fun newArray(size: Int): Array<NewOrderCreateResponse?> {
            return arrayOfNulls(size)
        }
    }

}
