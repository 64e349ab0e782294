/*
 * Parcelable group of cities under one init key. The cities are written as a count followed by
 * each CityBean, and createFromParcel reads them back in the same order.
 */
package com.selvivex.shigongbao.bean

import android.os.Parcel
import android.os.Parcelable

data class CityCollectionBean(
    val init: String,
    val cities: MutableList<CityBean>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(init)
        // The count goes first so that createFromParcel knows how many CityBean entries to read.
        parcel.writeInt(cities.size)
        for (item in cities) {
            // Each city is written inline; it must be read back with CityBean.CREATOR at the same
            // position.
            item.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CityCollectionBean> {
        override fun createFromParcel(parcel: Parcel): CityCollectionBean {
            val init = parcel.readString()!!
            val cities = mutableListOf<CityBean>().also {
                val size = parcel.readInt()
                for (i in 0 until size) {
                    it.add(CityBean.CREATOR.createFromParcel(parcel))
                }
            }
            return CityCollectionBean(init, cities)
        }

        override fun newArray(size: Int): Array<CityCollectionBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CityCollectionBean> = Creator()
    }
}
