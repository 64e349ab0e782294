package com.selvivex.shigongbao.module.order.model

/**
 * Holds order fields as mutable properties that default to empty or zero, together with a growable
 * list of NewOrderGoods items.
 */
class NewOrderRequest {
    var businessId: String = ""// 运营商id
    var businessPhone: String = ""// 客服电话
    var lat: String = "" //纬度
    var lng: String = "" // 经度
    var startDate: String = "" // 开始时间
    var endDate: String = "" // 结束时间
    var payType: Int = 0 // 支付类型
    var couponGainId = ""
    var cityCode: String = ""
    var remark: String = ""
    var goods = mutableListOf<NewOrderGoods>()

}
