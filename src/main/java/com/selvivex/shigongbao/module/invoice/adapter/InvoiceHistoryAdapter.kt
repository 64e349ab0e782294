/*
 * Fills one history row per invoice request with its time, status, content, invoice type and a
 * two-size amount. Taps are left to the host's child click listener.
 */
package com.selvivex.shigongbao.module.invoice.adapter

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.invoice.model.InvoiceHistoryItem

/**
 * 发票历史列表
 */
class InvoiceHistoryAdapter(data: MutableList<InvoiceHistoryItem>) : BaseQuickAdapter<InvoiceHistoryItem, BaseViewHolder>(
    R.layout.item_invoice_history, data) {
    override fun convert(holder: BaseViewHolder, item: InvoiceHistoryItem) {
        holder.setText(R.id.tv_time,item.createTime)
        holder.setText(R.id.tv_status,item.status)
        holder.setText(R.id.tv_rent_way,item.content)
        // An invoiceType of 0 shows 纸质发票, and every other value shows 电子发票.
        holder.setText(R.id.tv_invoice_type,if (item.invoiceType==0)"纸质发票" else "电子发票")
        // The refusal view shows only when the status text contains 拒绝, so it depends on how the
        // status is worded.
        holder.setVisible(R.id.tv_refusal,item.status.contains("拒绝"))
        // sp2px converts sizes to pixels because this setFontSize takes pixels, so the number is
        // 20sp and the 元 unit is 10sp.
        holder.setText(R.id.tv_amount,SpanUtils().append(item.amount)
            .setFontSize(SizeUtils.sp2px(20f))
            .append("元")
            .setFontSize(SizeUtils.sp2px(10f))
            .create())

        holder.addOnClickListener(R.id.rl_top)
        holder.addOnClickListener(R.id.tv_refusal)
    }
}
