package com.selvivex.shigongbao.module.installment.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One line of a plan: a description and its amount text.
 */
@Parcelize
data class PlanDetail(
    val desc: String,
    val amountDesc: String
) : Parcelable
