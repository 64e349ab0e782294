/*
 * Shows installment data grouped by year: each row prints its year with a 年 suffix and holds a
 * nested list of that year's months, driven by its own InstallmentItemAdapter. A click on a month
 * in any nested list is passed on through this adapter's listener, so callers set one listener
 * here instead of one on each inner adapter. Rows appear only after installData is set and the
 * adapter is notified.
 */
package com.selvivex.shigongbao.module.installment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.installment.model.InstallmentYearModel
import com.selvivex.shigongbao.module.installment.model.Month
import kotlinx.android.synthetic.main.item_my_installment.view.*

class MyInstallmentAdapter : RecyclerView.Adapter<MyInstallmentAdapter.ViewHolder>() {

    var listener: MyInstallmentListener? = null

    var installData: List<InstallmentYearModel>? = null

    interface MyInstallmentListener {
        /**
         * 点击回调接口方法
         */
        fun onInstallmentItemClicked(month: Month)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_my_installment,parent,false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = installData?.get(position)
        model?.let {data ->
            holder.itemView.year.text = "${data.year}年"
            // Each bind builds a fresh layout manager and inner adapter, so a recycled row never
            // shows the months of the year it was bound to before.
            val layoutManager = LinearLayoutManager(holder.itemView.context)
            val adapter = InstallmentItemAdapter()
            adapter.monthData = data.months
            adapter.listener = (object : InstallmentItemAdapter.InstallmentItemListener{
                override fun onInstallmentItemClick(month: Month) {
                    // The outer listener is read when the click happens, not at bind time, so a
                    // listener set after binding still gets the click.
                    listener?.onInstallmentItemClicked(month)
                }
            })
            holder.itemView.recyclerView.layoutManager =layoutManager
            holder.itemView.recyclerView.adapter = adapter
            //样式: a recycled row keeps the divider of its first bind
            if (holder.itemView.recyclerView.itemDecorationCount == 0) {
                holder.itemView.recyclerView.addItemDecoration(SimpleDividerItemDecoration(holder.itemView.context))
            }
        }
    }

    override fun getItemCount(): Int {
        // A null installData counts as zero rows, so onBindViewHolder is never called before data
        // is set.
        return installData?.size ?: 0
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
