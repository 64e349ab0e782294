package com.selvivex.shigongbao.module.installment.model

/**
 * One month of installments: the amount due that month and its items; beOverdue is empty unless overdue.
 */
data class Month(
    val monthDate: String,
    val title: String,
    val monthAmount: Double,
    val beOverdue: String?,
    val details: List<Detail>
)
