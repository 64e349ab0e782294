/*
 * Kinds of order header: a status header and a timer header.
 */
package com.selvivex.shigongbao.module.order

enum class OrderHeaderType {
    STATUS, TIMER
}
