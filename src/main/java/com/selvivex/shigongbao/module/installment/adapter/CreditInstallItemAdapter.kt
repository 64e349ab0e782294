/*
 * Shows CreditInstallDetails as a single-choice list in which the selected flag lives on the model
 * objects themselves, so it is shared with whoever supplied allData. A tap clears every item's
 * flag, sets the tapped one, tells the listener, then redraws all rows so both the old and the new
 * choice change their look.
 */
package com.selvivex.shigongbao.module.installment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.installment.model.CreditInstallDetails
import com.selvivex.shigongbao.utils.onClick

class CreditInstallItemAdapter: RecyclerView.Adapter<CreditInstallItemAdapter.ViewHolder>() {

    var listener: CreditInstallItemListener? = null

    /**
     * Only assigning a new list triggers a redraw. Changing selected on items already in the list
     * does not refresh anything by itself.
     */
    var allData: List<CreditInstallDetails> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
         return  allData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_credit_install_item, parent, false)
        return ViewHolder(adapterLayout)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = allData[position]
        holder.itemView.let {
            it.findViewById<TextView>(R.id.text).apply {
                text = data.title.toString()
            }
            // Background and text colour are set in both branches, so a recycled row never keeps
            // the previous item's look.
            it.findViewById<TextView>(R.id.text).background =it.resources.getDrawable(
                if (data.selected) R.drawable.xml_bg_installment_selected else R.drawable.xml_bg_installment_unselected, null)
            it.findViewById<TextView>(R.id.text).setTextColor(it.resources.getColor(
                if (data.selected) R.color.cor_ff1683ff else R.color.cor_333333))

            it.onClick {
                callClick(data)
                // A full redraw is needed because the row that was selected before may be anywhere
                // in the list.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * For example, with three items and the second selected, tapping the third sets all three to
     * false and then the third to true. The listener runs after this, so it sees the updated
     * flags.
     */
    private fun callClick(data: CreditInstallDetails) {
        allData.forEach {
            it.selected = false
        }
        data.selected = true

        listener?.onItemClicked(data)
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    interface CreditInstallItemListener {
        fun onItemClicked(item: CreditInstallDetails)
    }
}
