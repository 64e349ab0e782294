/*
 * Lists the installment Detail rows. Each shows a title, an amount with a grey label and dark
 * value, and a repayment button that is either a plain paid label or a blue pay-now button with
 * its due date. monthData has no setter logic, so after replacing it the caller has to notify the
 * adapter. Taps on the repayment view pass that row's Detail to the listener.
 */
package com.selvivex.shigongbao.module.installment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SpanUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.installment.model.Detail
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.utils.visible
import com.evvitec.foundation.ext.toResColor

class InstallmentDetailItemAdapter: RecyclerView.Adapter<InstallmentDetailItemAdapter.ViewHolder>() {
    var listener: InstallmentDetailItemListener? = null

    /**
     * A null list shows zero rows through getItemCount.
     */
    var monthData: List<Detail>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_installment_detail, parent, false)
        return ViewHolder(adapterLayout)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position comes from getItemCount, which reads this same list. It stays in range only
        // while monthData is not swapped without a notify.
        val data = monthData?.get(position)
        data?.let { data ->
            holder.itemView.let {
                it.findViewById<TextView>(R.id.title).apply {
                    text = data.title.toString()
                }
                // Each setForegroundColor colours the text appended just before it. An amount of
                // 1200 therefore shows a grey label followed by a dark "¥1200元".
                it.findViewById<TextView>(R.id.amout).text = SpanUtils()
                    .append("金额: ")
                    .setForegroundColor(R.color.cor_999999.toResColor(it.context))
                    .append("¥${data.amount}元")
                    .setForegroundColor(R.color.cor_333333.toResColor(it.context))
                    .create()

                // Both branches set the background, text and colour of the repayment view, and
                // both set the date view's visibility. This stops a recycled row from showing the
                // other state.
                if (data.paid) {
                    it.findViewById<TextView>(R.id.repayment).also { b ->
                        b.background = null
                        b.text = "已还款"
                        b.setTextColor(R.color.cor_999999.toResColor(it.context))
                    }

                    it.findViewById<TextView>(R.id.repaymentDate).gone()

                } else {
                    it.findViewById<TextView>(R.id.repaymentDate).visible()
                    // With no overdue text, the due date is plain. Otherwise the whole line,
                    // including the overdue text in parentheses, is drawn in cor_fe4f2d.
                    if (data.beOverdue.isNullOrEmpty())
                        it.findViewById<TextView>(R.id.repaymentDate).text = "还款日:${data.deadline}"
                    else
                        it.findViewById<TextView>(R.id.repaymentDate).text = SpanUtils()
                            .append("还款日: ${data.deadline}(${data.beOverdue})")
                            .setForegroundColor(R.color.cor_fe4f2d.toResColor(it.context))
                            .create()

                    it.findViewById<TextView>(R.id.repayment).also { b ->
                        b.setBackgroundResource(R.drawable.xml_bg_button_blue)
                        b.text = "立即还款"
                        b.setTextColor(R.color.white.toResColor(it.context))
                    }
                }

                // This handler is attached in both branches, so paid rows also reach the listener.
                // Checking paid is up to the listener.
                it.findViewById<TextView>(R.id.repayment).onClick {
                    listener?.onInstallmentDetailItemClick(data)
                }
            }
        }
    }

    override fun getItemCount() = monthData?.size ?: 0


    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    interface InstallmentDetailItemListener {
        fun onInstallmentDetailItemClick(detail: Detail)
    }
}
