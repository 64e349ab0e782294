package com.selvivex.shigongbao.protocol

/**
 * A top-up method row: payType 0 Alipay, 3 WeChat, 5 bank card, 6 wallet.
 */
data class PayMethodProtocol(val payName: String, val payType: Int, val rate: Double, var isSelected: Boolean)
