/*
 * Pairs pages and current counts with a nullable list of InvoiceHistoryItem records.
 */
package com.selvivex.shigongbao.module.invoice.model

data class InvoiceHistory(
    val pages: Int,
    val current: Int,
    val records: List<InvoiceHistoryItem>?,
)
