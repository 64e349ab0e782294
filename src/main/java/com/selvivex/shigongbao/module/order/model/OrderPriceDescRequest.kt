/*
 * Asks for the price tips of one goods entry and its type.
 */
package com.selvivex.shigongbao.module.order.model

class OrderPriceDescRequest {
    var goodsId: String = ""
    var type: Int = 0
}
