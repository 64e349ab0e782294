/*
 * Groups evaluation tabs under one label type and its message.
 */
package com.selvivex.shigongbao.protocol

/**
 * 描述: 订单评价标签响应数据
 */
data class EvaluateTabListProtocol(
        val labelType: Int,
        val message: String,
        val infoList: List<EvaluateTab>
) {
    /**
     * Each tab pairs an integer id with its own message.
     */
    data class EvaluateTab(
            val id: Int,
            val message: String
    )

}
