/*
 * Binds each invoice head's company name and uscc into a management row. It registers rl_edit as a
 * child click target, so edit taps reach the host's child click listener with the row position.
 */
package com.selvivex.shigongbao.module.invoice.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.invoice.model.InvoiceHead

/**
 * 发票抬头管理
 */
class InvoiceHeadManageAdapter(data: MutableList<InvoiceHead>) : BaseQuickAdapter<InvoiceHead, BaseViewHolder>(
    R.layout.item_invoice_head_manage, data) {

    override fun convert(holder: BaseViewHolder, item: InvoiceHead) {
        holder.setText(R.id.tv_company_name,item.companyName)
        holder.setText(R.id.tv_uscc,item.uscc)
        holder.addOnClickListener(R.id.rl_edit)
    }


}
