/*
 * Carries the hot cities and the grouped city list of a service-city response, and lets it pass
 * through a Parcel. writeToParcel writes each list as a count followed by its elements, and
 * CREATOR reads that layout back in the same order, so the two sides must change together.
 */
package com.selvivex.shigongbao.bean

import android.os.Parcel
import android.os.Parcelable

data class ServiceCityListResponse(
        val hot: List<CityBean>,
        val cityList: List<CityCollectionBean>
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(hot.size)
        hot.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(cityList.size)
        cityList.forEach { it.writeToParcel(dest, 0) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ServiceCityListResponse> {
            // Kotlin evaluates the arguments left to right, so the hot list is read before
            // cityList, matching the write order.
            override fun createFromParcel(source: Parcel): ServiceCityListResponse = ServiceCityListResponse(
                    MutableList(source.readInt()) { CityBean.CREATOR.createFromParcel(source) },
                    MutableList(source.readInt()) { CityCollectionBean.CREATOR.createFromParcel(source) }
            )

            override fun newArray(size: Int): Array<ServiceCityListResponse?> = arrayOfNulls(size)
        }
    }
}
