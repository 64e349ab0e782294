/*
 * One page of orders, where each record is an Order row.
 */
package com.selvivex.shigongbao.module.order.model

data class OrderListResponse(val records: List<Order>)
