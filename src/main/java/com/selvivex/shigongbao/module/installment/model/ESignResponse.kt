/*
 * Wraps the single URL string returned in a response.
 */
package com.selvivex.shigongbao.module.installment.model

data class ESignResponse(val url: String)
