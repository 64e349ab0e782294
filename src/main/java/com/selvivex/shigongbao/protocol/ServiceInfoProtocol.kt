package com.selvivex.shigongbao.protocol

/**
 * function:巡检图片服务者信息
 *
 */
data class ServiceInfoProtocol(
    val device: String,
    val goodsRealImageUrl: String,
    val operatorImageUrl: String
)
