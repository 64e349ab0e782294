package com.selvivex.shigongbao.module.order.model

/**
 * An order's payType: pay before the service (0) or after it (1).
 */
enum class PayTimeType(val value: Int) {
    AHEAD(0), LATER(1)
}
