/*
 * Query parameters for a paged goods list, filtered by category path and city code. By default it
 * requests page 0 with 10 items.
 */
package com.selvivex.shigongbao.module.main.product.model

class GoodsListRequest {

    /**
     * 第几页
     */
    var pageNum: Int = 0

    /**
     * 分类路径
     */
    var categoryPath: String = ""

    var cityCode: String = ""

    /**
     * 页大小
     */
    var pageSize: Int = 10
}
