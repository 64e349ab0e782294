/*
 * A goods entry of a new order: its id, type, price and quantity.
 */
package com.selvivex.shigongbao.module.order.model

class NewOrderGoods {
    var goodsId: String = ""
    var type: Int = 0
    var price: Float = 0f
    var quantity: Double = 0.0
}
