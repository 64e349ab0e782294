/*
 * The goods amount entries sent to compute an order's price sum.
 */
package com.selvivex.shigongbao.module.order.model

class OrderAmountCalRequest {
    var items: List<GoodsAmountBean> = listOf()
}
