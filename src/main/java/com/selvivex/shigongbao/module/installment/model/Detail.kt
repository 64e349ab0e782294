/*
 * Plain data holder for one amount with deadline, identifiers, overdue count and paid flag.
 */
package com.selvivex.shigongbao.module.installment.model

data class Detail(
    val amount: Double,
    val deadline: String,
    val detailId: String,
    val overDay: Int,
    val paid: Boolean,
    val beOverdue: String,
    val title: String
)
