/*
 * Holds three boolean flags and a URL string from a response.
 */
package com.selvivex.shigongbao.module.installment.model

data class ConditionResponse(
    val account: Boolean,
    val autonym: Boolean,
    val project: Boolean,
    val url: String
)
