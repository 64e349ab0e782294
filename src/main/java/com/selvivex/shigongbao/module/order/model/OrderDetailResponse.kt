/*
 * Carries the details of one order between Android components by flattening itself into a Parcel
 * and rebuilding itself from one. writeToParcel writes each constructor property in declaration
 * order, and the nested Creator reads them back in that same order. The construction log and every
 * goods item are written and read inline by their own Parcelable code. The static CREATOR field is
 * how the Android framework finds the Creator when it unparcels the object.
 */
package com.selvivex.shigongbao.module.order.model

import android.os.Parcel
import android.os.Parcelable
import com.selvivex.shigongbao.module.main.product.model.GoodsBean

/**
 * Properties typed String? may hold null, and the Creator reads them without a null check; every
 * other string is read back with !!.
 */
data class OrderDetailResponse(
        val orderId: String,
        val businessCollected: Boolean,
        val businessEasemobUserName: String,
        val businessId: String,
        val businessPhone: String,
        val cancelTime: String,
        val completedTime: String?,
        val cancelType: Int,
        val createTime: String,
        val discountAmount: String,
        val expireTime: Long,
        val fee: String,
        val fullAddress: String,
        val constructionDesc: ConstructionLogBean,
        val goods: List<GoodsBean>,
        val headUrl: String,
        val name: String,
        val orderAmount: String,
        val orderAmountOriginal: Double,
        val orderStatus: Int,
        val orderStatusDesc: String,
        val orderStatusFullDesc: String,
        val paid: Boolean,
        val live: Boolean,
        val paidTime: String?,
        val payType: Int,
        val remark: String?,
        val rentEndDate: String,
        val rentStartDate: String,
        val transportFee: String,
        val usedAmount: String,
        val receiverId: String?,
        val cityCode: String? ,
        val workHours: String?
) : Parcelable {
    /**
     * A Parcel has no field names, so any write added, removed or reordered here must be matched
     * at the same position in createFromParcel, or every later value is read from the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        // Booleans travel as ints: 1 for true and 0 for false, and the reader treats any nonzero
        // int as true.
        parcel.writeInt(if (businessCollected) 1 else 0)
        parcel.writeString(businessEasemobUserName)
        parcel.writeString(businessId)
        parcel.writeString(businessPhone)
        parcel.writeString(cancelTime)
        parcel.writeString(completedTime)
        parcel.writeInt(cancelType)
        parcel.writeString(createTime)
        parcel.writeString(discountAmount)
        parcel.writeLong(expireTime)
        parcel.writeString(fee)
        parcel.writeString(fullAddress)
        // The construction log is written in place with no null marker, so the reader always
        // expects one to be present.
        constructionDesc.writeToParcel(parcel, 0)
        // The list is written as a count followed by each item; for example, two goods write the
        // int 2 and then two beans, and the reader loops over 0 until 2.
        parcel.writeInt(goods.size)
        for (bean in goods){
            bean.writeToParcel(parcel, 0)
        }
        parcel.writeString(headUrl)
        parcel.writeString(name)
        parcel.writeString(orderAmount)
        parcel.writeDouble(orderAmountOriginal)
        parcel.writeInt(orderStatus)
        parcel.writeString(orderStatusDesc)
        parcel.writeString(orderStatusFullDesc)
        // The paid flag must come before the live flag, because the reader reads two ints in this
        // order.
        parcel.writeInt(if (paid) 1 else 0)
        parcel.writeInt(if (live) 1 else 0)
        parcel.writeString(paidTime)
        parcel.writeInt(payType)
        parcel.writeString(remark)
        parcel.writeString(rentEndDate)
        parcel.writeString(rentStartDate)
        parcel.writeString(transportFee)
        parcel.writeString(usedAmount)
        // The last three values are nullable, so writeString may store null here and the reader
        // passes it through unchanged.
        parcel.writeString(receiverId)
        parcel.writeString(cityCode)
        parcel.writeString(workHours)
    }

    /**
     * Returns 0 because no property is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Rebuilds the object by reading positional values into the constructor; a null read for a
     * non-null String makes !! throw.
     */
    class Creator : Parcelable.Creator<OrderDetailResponse> {
        override fun createFromParcel(parcel: Parcel): OrderDetailResponse {
            return OrderDetailResponse(
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    ConstructionLogBean.CREATOR.createFromParcel(parcel),
                    (0 until parcel.readInt()).map { GoodsBean.CREATOR.createFromParcel(parcel) },
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readDouble(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                     parcel.readString(),
                     parcel.readString(),
                     parcel.readString())
        }

        /**
         * Creates an empty array of nulls for the framework to fill when it unparcels an array of
         * these objects.
         */
        override fun newArray(size: Int): Array<OrderDetailResponse?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderDetailResponse> = Creator()
    }

}
