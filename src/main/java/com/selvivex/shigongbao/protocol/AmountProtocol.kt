package com.selvivex.shigongbao.protocol

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Price sum of a materials order from /order/amount/sum; amounts are decimal strings, the *Str
 * variants are HTML for display.
 */
@Parcelize
data class AmountProtocol(
    val actualAmount: String = "",
    val discountAmount: String = "",
    val discountAmountStr: String = "",
    val marketAmount: String = "",
    val marketAmountStr: String = "",
    val shippingFee: String = "",
    val couponGainId: String? = null
) : Parcelable
