/*
 * Parcelable title/value pair with an int style. Each field is written and read back in
 * declaration order.
 */
package com.selvivex.shigongbao.bean

import android.os.Parcel
import android.os.Parcelable

data class ListItemBean(
    //标题
    val title: String,
    //值
    val value: String,
    //tag
    val style: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(value)
        parcel.writeInt(style)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ListItemBean> {
        override fun createFromParcel(parcel: Parcel): ListItemBean {
            // Reads title, value and style in the order they were written; title and value must
            // not be null.
            return ListItemBean(parcel.readString()!!, parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<ListItemBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListItemBean> = Creator()
    }
}
