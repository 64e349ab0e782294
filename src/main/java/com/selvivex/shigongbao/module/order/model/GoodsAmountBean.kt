package com.selvivex.shigongbao.module.order.model

/**
 * Holds a mutable goods id, type code and quantity that default to empty and zero.
 */
class GoodsAmountBean{
    var goodsId: String = ""
    var type: Int = 0
    var quantity: Float = 0f
}
