package com.selvivex.shigongbao.protocol

import java.io.Serializable

/**
 * function: 优惠券
 *
 */
data class CouponProtocol(
    val id: Int,
    val couponId: String,
    val couponType: Int,    //优惠券类型
    val couponReach: Float, //使用条件 如满100可用 为满xxx
    val couponReduce: Float,//减多少 如满100减3元 为减xxx
    val discount: Float    //折扣系数（折扣券使用）
) : Serializable
