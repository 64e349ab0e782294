package com.selvivex.shigongbao.module.order.model

/**
 * Price sum of a lease order; amounts are decimal strings shown as they come.
 */
data class OrderAmountCalResponse(
        val shippingFee: String,
        val discountAmount: String,
        val actualAmount: String,
        val couponGainId: String
)
