package com.selvivex.shigongbao.module.installment.model

/**
 * The user's installment overview: credit figures, the amount still owed and the months grouped by year.
 */
data class InstallmentModel(
    val quota: Double,
    val usedQuota: Double,
    val totalQuota: Double,
    val repayAmount: Double,
    val firstInstallmentId: String,
    val list: List<InstallmentYearModel>?
)
