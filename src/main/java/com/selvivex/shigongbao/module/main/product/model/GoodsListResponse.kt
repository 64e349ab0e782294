/*
 * One page of goods results. It is parcelled as current, pages and a record count, followed by
 * each GoodsBean in list order.
 */
package com.selvivex.shigongbao.module.main.product.model

import android.os.Parcel
import android.os.Parcelable

data class GoodsListResponse(
    val current: Int,
    val pages: Int,
    val records: List<GoodsBean>
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(current)
        parcel.writeInt(pages)
        // The records are written inline rather than as a typed list, so this count tells
        // createFromParcel how many GoodsBean entries to read back.
        parcel.writeInt(records.size)
        records.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    class Creator : Parcelable.Creator<GoodsListResponse> {

        override fun createFromParcel(parcel: Parcel): GoodsListResponse {
            val current = parcel.readInt()
            val pages = parcel.readInt()
            val recordSize = parcel.readInt()
            val records = ArrayList<GoodsBean>(recordSize)
            // Counts down from recordSize. A count of 3 reads three records, and 0 reads none.
            var index = recordSize
            while (index != 0) {
                // GoodsBean's CREATOR must consume exactly what its writeToParcel wrote, so that
                // the next record starts at the right position.
                records.add(GoodsBean.CREATOR.createFromParcel(parcel))
                index--
            }
            return GoodsListResponse(current, pages, records)
        }

        override fun newArray(size: Int): Array<GoodsListResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsListResponse> = Creator()
    }
}
