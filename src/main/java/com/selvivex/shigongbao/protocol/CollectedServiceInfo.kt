package com.selvivex.shigongbao.protocol

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A favourite service provider; handed back from the picker as a Parcelable extra.
 */
@Parcelize
data class CollectedServiceInfo(
    val businessId: String = "",
    val realName: String? = null,
    val phone: String? = null,
    val headUrl: String? = null
) : Parcelable
