package com.selvivex.shigongbao.module.invoice.model

// 申请开票请求
data class InvoiceAddReq(
    val bankName: String = "", // 开户银行 string	是
    val bankNo: String = "", // 银行账号 string	是
    val companyAddress: String = "", // 开票公司地址 string	是
    val companyName: String = "", // 公司名称 string	是
    val headType: Int = 0, // 抬头类型 int	是 1 公司，0 个人
    val telephone: String = "", // 电话 string	否
    val uscc: String = "", // 统一社会信用代码/纳税人识别号 string	是
    val remark: String = "", // 开票备注 string	否
    val address: String = "",
    val invoiceHeadId: String = "", // 开票抬头ID string	是
    val invoiceId: String = "", // 发票ID string	是
    val orderIds: List<String> = listOf(), // 订单ID集合 array	是
)
