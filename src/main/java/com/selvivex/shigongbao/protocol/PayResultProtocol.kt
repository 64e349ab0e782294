/*
 * Pairs an order id with its integer order status code.
 */
package com.selvivex.shigongbao.protocol

data class PayResultProtocol(val orderId: String, val orderStatus: Int)
