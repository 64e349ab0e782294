/*
 * A product record that can be passed through an Android Parcel. writeToParcel writes the fields
 * in constructor order, and Creator.createFromParcel reads them back in that same order, so the
 * two must change together. Only quantityDesc and quantity may be null. The other strings and the
 * attrs list are forced non-null when read.
 */
package com.selvivex.shigongbao.module.main.product.model

import android.os.Parcel
import android.os.Parcelable

data class GoodsBean(
    /**
     * 商品ID
     */
    val goodsId: String,
    /**
     * 商品图片等资料的url
     */
    val goodsImgUrl: String,
    /**
     * 月租价
     */
    val monthPriceDesc: String,

    /**
     * 单价
     */
    val priceDesc: String,
    /**
     * 商品描述
     */
    val goodsModel: String,
    /**
     * 日租价
     */
    val spanPriceDesc: String,

    /**
     * 商品状态显示
     */
    val quantityDesc: String?,


    /**
     * 计价方式
     */
    val valuationMethod: Int,


    /**
     * 商品状态
     */
    val quantity: Int?,

    /**
     * 标签
     */
    val attrs:List<String>,

) : Parcelable {

    /**
     * The six non-null strings come first, then the nullable quantityDesc and the valuationMethod
     * int, then quantity and attrs. The flags value is ignored.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goodsId)
        parcel.writeString(goodsImgUrl)
        parcel.writeString(monthPriceDesc)
        parcel.writeString(priceDesc)
        parcel.writeString(goodsModel)
        parcel.writeString(spanPriceDesc)
        parcel.writeString(quantityDesc)
        parcel.writeInt(valuationMethod)
        // presence marker followed by the value, or a single 0 when absent
        if (quantity != null) {
            parcel.writeInt(1)
            parcel.writeInt(quantity)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeStringList(attrs)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GoodsBean> {
        override fun createFromParcel(parcel: Parcel): GoodsBean {
            // readString()!! throws if a null string was stored. quantity is read only when the
            // marker int is non-zero: a marker of 1 followed by 5 gives 5, and a marker of 0 gives
            // null.
            return GoodsBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.createStringArrayList()!!,
            )
        }

        override fun newArray(size: Int): Array<GoodsBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsBean> = Creator()
    }
}
