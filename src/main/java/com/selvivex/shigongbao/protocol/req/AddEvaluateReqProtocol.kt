/*
 * Request body for evaluating a worker on an order, carrying the chosen label ids and label type.
 */
package com.selvivex.shigongbao.protocol.req

data class AddEvaluateReqProtocol(
        // 被评论的工人用户id
        val beCommentedUserId: String,
        val labelType: Int,
        // 勾选的评价标签id
        // 在【通用标签列表】内选择工人的多个标签
        val messageIds: Array<Int>,
        // 订单id
        val orderId: String
)
