/*
 * Pairs each category kind with a fixed integer type code.
 */
package com.selvivex.shigongbao.constant

enum class CategoryType(val type: Int) {
    MATERIALS(3),
    MECHANICAL(1)//机械
}
