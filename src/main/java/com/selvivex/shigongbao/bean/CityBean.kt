/*
 * Parcelable city entry; getSection derives the index header used when cities are grouped.
 */
package com.selvivex.shigongbao.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import java.util.regex.Pattern

data class CityBean(
    //城市code
    val code: String,
    //城市名称
    val name: String,
    //城市拼音简写首字母
    val initial: String? = ""
) : Parcelable {

    /**
     * Returns the upper-cased first character when it is a Latin letter, the whole initial when it
     * starts with 定, 热 or 历, and "#" otherwise. For example, "b" gives "B", "热门" gives "热门", and
     * null, "" or "1" give "#".
     */
    fun getSection(): String {
        if (initial.isNullOrEmpty()) {
            return "#"
        }
        var section = "#"
        val first = initial.substring(0, 1)
        val pattern = Pattern.compile("[a-zA-Z]")
        if (pattern.matcher(first).matches()) {
            section = first.toUpperCase()
        } else if (TextUtils.equals(first, "定") || TextUtils.equals(first, "热") || TextUtils.equals(first, "历")) {
            section = initial
        }
        return section
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(initial)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CityBean> {
        override fun createFromParcel(parcel: Parcel): CityBean {
            // Reads the fields in the order writeToParcel wrote them; code and name must not be
            // null, while initial may be null.
            return CityBean(parcel.readString()!!, parcel.readString()!!, parcel.readString())
        }

        override fun newArray(size: Int): Array<CityBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CityBean> = Creator()

        fun getDefaultCity(): CityBean {
            return CityBean("510100", "成都市", "C")
        }
    }
}
