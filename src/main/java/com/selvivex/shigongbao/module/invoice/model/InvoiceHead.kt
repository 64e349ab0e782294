/*
 * Holds a company name, its invoice head id and uscc value.
 */
package com.selvivex.shigongbao.module.invoice.model

data class InvoiceHead(
    val companyName: String,
    val invoiceHeadId: String,
    val uscc: String
)
