/*
 * Common contract for the lease widgets: read the user's input back as a key-value map, show price
 * text, apply a calculated amount, and reset the display.
 */
package com.selvivex.shigongbao.widget.product

import com.selvivex.shigongbao.module.order.model.OrderAmountCalResponse

interface LeaseViewInterface {
    fun getValue(): Map<String, Any>
    fun formatPriceElement(
        priceDesc: String,
        spanPriceDesc: String,
        monthDesc: String,
    )

    fun resetMoney(amount: OrderAmountCalResponse?)
    fun cleanUi()
}
