/*
 * Order type settings: preset prices, a post-payment flag, tips for each type code and a service
 * phone. writeToParcel and Creator must keep the same field order so the object survives a Parcel
 * round trip.
 */
package com.selvivex.shigongbao.protocol.order

import android.os.Parcel
import android.os.Parcelable

data class OrderTypeInfoProtocol(
    // 定价
    val presetPrice:List<Float>,
    // 是否后付费
    val postPayment: Boolean,
    // 类型说明
    val type: List<OrderTypeTip>,
    // 服务者热线
    val serviceTel: String
): Parcelable {
    companion object {
        // 常规单
        val TYPE_0 = 0

        // 置顶单
        val TYPE_1 = 1

        // 定向单
        val TYPE_2 = 2

        // 同乡单
        val TYPE_3 = 3

        @JvmField
        val CREATOR: Parcelable.Creator<OrderTypeInfoProtocol> = Creator()
    }

    /**
     * Returns the first tip whose value equals orderType, e.g. 2 finds the tip with value 2; null
     * when none match.
     */
    fun getOrderTypeTip(orderType: Int): OrderTypeTip? {
        type.forEach {
            if (it.value == orderType) {
                return it
            }
        }
        return null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Lists go out as size then elements, so Creator knows how many to read back.
        parcel.writeInt(presetPrice.size)
        presetPrice.forEach {
            parcel.writeFloat(it)
        }
        parcel.writeInt(if (postPayment) 1 else 0)
        parcel.writeInt(type.size)
        type.forEach {
            // Tips are written inline in their own format, with no class name, so the reader must
            // call OrderTypeTip.CREATOR directly.
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(serviceTel)
    }

    class Creator : Parcelable.Creator<OrderTypeInfoProtocol> {
        override fun createFromParcel(parcel: Parcel): OrderTypeInfoProtocol {
            val presetPriceSize = parcel.readInt()
            val presetPrice = ArrayList<Float>(presetPriceSize)
            repeat(presetPriceSize) {
                presetPrice.add(parcel.readFloat())
            }
            // Any nonzero int reads back as true.
            val postPayment = parcel.readInt() != 0
            val typeSize = parcel.readInt()
            val type = ArrayList<OrderTypeTip>(typeSize)
            repeat(typeSize) {
                type.add(OrderTypeTip.CREATOR.createFromParcel(parcel))
            }
            val serviceTel = parcel.readString()!!
            return OrderTypeInfoProtocol(presetPrice, postPayment, type, serviceTel)
        }

        override fun newArray(size: Int): Array<OrderTypeInfoProtocol?> {
            return arrayOfNulls(size)
        }
    }
}
