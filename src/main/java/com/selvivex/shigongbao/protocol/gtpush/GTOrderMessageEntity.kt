/*
 * Pairs an order message's Int type code with its order id string.
 */
package com.selvivex.shigongbao.protocol.gtpush

data class GTOrderMessageEntity(
        val messageType: Int,
        val orderId: String
)
