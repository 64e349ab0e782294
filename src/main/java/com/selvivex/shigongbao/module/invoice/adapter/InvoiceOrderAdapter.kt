/*
 * Shows the orders chosen for an invoice as read-only rows with product, dates, address, rent type
 * and amount. It registers no click handling.
 */
package com.selvivex.shigongbao.module.invoice.adapter

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.invoice.model.InvoiceOrderInfo

/**
 * 开票时的订单列表
 */
class InvoiceOrderAdapter(data: MutableList<InvoiceOrderInfo>): BaseQuickAdapter<InvoiceOrderInfo,BaseViewHolder>(
    R.layout.item_invoice_order, data) {
    override fun convert(holder: BaseViewHolder, item: InvoiceOrderInfo) {
        // This uses the same amount format as the manage list but smaller: 16sp for the number and
        // 10sp for 元.
        val amount = SpanUtils().append(item.amount).setFontSize(16, true).append("元").setFontSize(10, true).create()

        holder.setText(R.id.tv_product_name, item.goodsModel)
        // The start and end dates share one line between the fixed 入场时间 and 退场时间 labels.
        holder.setText(R.id.tv_project_time, "入场时间：${item.startDate}-退场时间：${item.endDate}")
        holder.setText(R.id.tv_project_address, "项目地址：${item.address}")
        holder.setText(R.id.tv_rent_way, item.orderType)

        holder.setText(R.id.tv_rent_price,amount)
    }
}
