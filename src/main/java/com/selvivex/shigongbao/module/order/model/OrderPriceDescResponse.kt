package com.selvivex.shigongbao.module.order.model

/**
 * Price tips for a goods entry; when showTips is set, title and content are shown before the order is created.
 */
data class OrderPriceDescResponse(
        val showTips: Boolean,
        val title: String?,
        val content: String?
)
