package com.selvivex.shigongbao.module.order

/**
 * Only two timer kinds exist, one for matching and one for payment.
 */
enum class OrderTimerType{
    MATCH,//匹配
    PAY//支付
}
