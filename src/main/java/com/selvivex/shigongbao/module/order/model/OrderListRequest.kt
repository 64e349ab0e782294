package com.selvivex.shigongbao.module.order.model

/**
 * A null status asks for orders of every status.
 */
class OrderListRequest {
    var pageNum: Int = 1
    var pageSize: Int = 15
    var status: Int? = null
}
