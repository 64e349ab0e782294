/*
 * Lists orders that can be picked for invoicing, each with a checkbox icon, product, dates,
 * address, rent type and amount. Row taps go only to the listener set through
 * setOnItemClickListener. The adapter never changes isChecked, so the host must flip it and
 * refresh the row for the icon to change.
 */
package com.selvivex.shigongbao.module.invoice.adapter

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.invoice.model.InvoiceOrderInfo
import com.selvivex.shigongbao.utils.onClick

/**
 * 发票管理
 */
class InvoiceManageAdapter(data: MutableList<InvoiceOrderInfo>) : BaseQuickAdapter<InvoiceOrderInfo, BaseViewHolder>(
    R.layout.item_invoice_manage, data) {
    override fun convert(holder: BaseViewHolder, item: InvoiceOrderInfo) {
        holder.setImageResource(R.id.iv_checkbox,
            if (!item.isChecked) R.mipmap.icon_checkbox_normal else R.mipmap.icon_checkbox_checked)

        // The amount is drawn at 18sp and the 元 unit at 12sp, because the true flag makes the
        // sizes sp.
        val amount = SpanUtils().append(item.amount).setFontSize(18, true).append("元").setFontSize(12, true).create()

        holder.setText(R.id.tv_product_name, item.goodsModel)
        holder.setText(R.id.tv_project_time, "入场时间：${item.startDate}-退场时间：${item.endDate}")
        holder.setText(R.id.tv_project_address, "项目地址：${item.address}")
        holder.setText(R.id.tv_rent_way, item.orderType)

        holder.setText(R.id.tv_rent_price,amount)

        holder.itemView.onClick {
            // The position is read when the click happens, so it matches the row's current place
            // in the list.
            this.onItemClick?.invoke(holder.absoluteAdapterPosition)
        }
    }

    private var onItemClick: ((Int) -> Unit)? = null

    fun setOnItemClickListener(onClick: (Int) -> Unit) {
        this.onItemClick = onClick
    }
}
