/*
 * Request body whose every field has a default, so callers can set only the fields they need.
 */
package com.selvivex.shigongbao.module.invoice.model

data class InvoiceHeadAddReq(
    val invoiceHeadId: String = "",
    val bankName: String = "",
    val bankNo: String = "",
    val companyAddress: String = "",
    val companyName: String = "",
    val headType: Int = 0,
    val telephone: String = "",
    val uscc: String = ""
)
