/*
 * Pairs a goods image URL with a model string as a plain data holder.
 */
package com.selvivex.shigongbao.module.order.model

data class Goods(
    val goodsImgUrl: String,
    val goodsModel: String
)
