/*
 * Shows invoice heads as a single-choice list: each row has the company name, an optional tax code
 * line and a check mark on the selected row. A row click stores that row's index, tells the
 * listener and then rebinds every row.
 */
package com.selvivex.shigongbao.module.invoice.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.invoice.model.InvoiceHead
import com.selvivex.shigongbao.utils.onClick

class InvoiceBottomDialogAdapter(data: MutableList<InvoiceHead>) : BaseQuickAdapter<InvoiceHead, BaseViewHolder>(
    R.layout.item_invoice_diaog, data) {

    private var onItemClick: ((Int) -> Unit)? = null


    override fun convert(holder: BaseViewHolder, item: InvoiceHead) {
        holder.setText(R.id.tv_company_name, item.companyName)
        val uscc = item.uscc
        // A null or blank uscc hides its line instead of leaving an empty one.
        if (uscc.isNullOrBlank()) {
            holder.setVisible(R.id.tv_uscc,false)
        } else {
            holder.setVisible(R.id.tv_uscc,true)
            holder.setText(R.id.tv_uscc, item.uscc)
        }
        // The position is captured when the row is bound, and the click block below reuses that
        // captured value.
        val absoluteAdapterPosition = holder.absoluteAdapterPosition
        holder.setVisible(R.id.iv_invoice_selected, selectedPosition == absoluteAdapterPosition)
        holder.itemView.onClick {
            selectedPosition = absoluteAdapterPosition
            this.onItemClick?.invoke(absoluteAdapterPosition)
            // Rebinding every row clears the check mark on the previous choice, so only one row
            // stays marked.
            notifyDataSetChanged()
        }
    }

    fun setOnItemClickListener(onClick: (Int) -> Unit) {
        this.onItemClick = onClick
    }

    /**
     * This starts at 0, so the first row is marked before any click.
     */
    private var selectedPosition: Int = 0
}
