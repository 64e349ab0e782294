/*
 * One year of the installment overview, holding the months of that year.
 */
package com.selvivex.shigongbao.module.installment.model

data class InstallmentYearModel(
    val year: Int,
    val months: List<Month>
)
