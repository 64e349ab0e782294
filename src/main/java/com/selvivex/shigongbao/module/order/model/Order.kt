package com.selvivex.shigongbao.module.order.model

import com.selvivex.shigongbao.module.main.product.model.GoodsBean

/**
 * One row of the order list (OrderListResponse.records).
 */
data class Order(
        val orderId: String,
        val orderStatus: Int,
        val orderStatusDesc: String,
        val orderAmount: String,
        val paid: Boolean,
        val num: Int,
        val name: String?,
        val headUrl: String?,
        val goods: List<GoodsBean>,
        val cityName: String,
        val cityCode: String
)
