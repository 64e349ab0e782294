/*
 * Lists installment Month rows, each with a title, the remaining amount due and an overdue badge
 * shown only when there is overdue text. Tapping anywhere on a row passes its Month to the
 * listener. Like the detail adapter, monthData has no setter logic, so the caller notifies after
 * replacing it.
 */
package com.selvivex.shigongbao.module.installment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.installment.model.Month
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.utils.visible

class InstallmentItemAdapter: RecyclerView.Adapter<InstallmentItemAdapter.ViewHolder>() {
    var listener: InstallmentItemListener? = null

    var monthData: List<Month>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_installment, parent, false)
        return ViewHolder(adapterLayout)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = monthData?.get(position)
        data?.let { data ->
            holder.itemView.let {
                it.findViewById<TextView>(R.id.title).apply {
                    text = data.title.toString()
                }
                // A monthAmount of 300 produces "剩余待付300元".
                it.findViewById<TextView>(R.id.desc).text = "剩余待付${data.monthAmount}元"

                // Null or empty overdue text hides the badge and clears it. The other branch sets
                // the text and shows the badge again, so a recycled row never keeps another
                // month's badge.
                if (data.beOverdue.isNullOrEmpty()) {
                    it.findViewById<TextView>(R.id.tvOverdue).apply {
                        text = ""
                    }
                    it.findViewById<TextView>(R.id.tvOverdue).gone()
                } else {
                    it.findViewById<TextView>(R.id.tvOverdue).apply {
                        text = data.beOverdue.toString()
                    }
                    it.findViewById<TextView>(R.id.tvOverdue).visible()
                }

                // A new click handler is set on each bind, capturing this row's Month instead of
                // the holder position.
                it.onClick {
                    listener?.onInstallmentItemClick(data)
                }
            }
        }
    }

    /**
     * Returns 0 when monthData is null.
     */
    override fun getItemCount() = monthData?.size ?: 0


    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    interface InstallmentItemListener {
        fun onInstallmentItemClick(month: Month)
    }
}
