package com.selvivex.shigongbao.widget.product.cs_price

/**
 * One price option of the customer-price grid; a custom option starts at price 0 (shown as 自定义).
 * isCustom / isSelected are the same flags under the names MechanicalFragment uses.
 */
class CustomerPriceModel {
    var price: Int = 0
    var custom: Boolean = false
    var selected: Boolean = false
    @set:JvmName("setIsCustom")
    var isCustom: Boolean by this::custom
    @set:JvmName("setIsSelected")
    var isSelected: Boolean by this::selected
}
