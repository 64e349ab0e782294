/*
 * Shows installment plans as a single-selection list. The selected row is highlighted and can
 * expand a nested list of that plan's details. Selection state is kept both in each Plan's
 * selected and expand flags and in selectedPlan. A row tap updates all of them, redraws every row
 * and then calls onClickListener. Loading new data selects the first plan and reports it before
 * the rows are bound.
 */
package com.selvivex.shigongbao.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.installment.model.Plan

class CreditInstallDetailAdapter(data: MutableList<Plan>) :
    BaseQuickAdapter<Plan, BaseViewHolder>(R.layout.item_credit_install_item2, data) {

    /**
     * Holds the plan last tapped, or the first plan of the last load; it is null after loading a
     * null or empty list.
     */
    private var selectedPlan: Plan? = null

    var onClickListener: ((plan: Plan) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: Plan) {
        with(helper.itemView) {
            helper.setTextColor(
                R.id.text,
                resources.getColor(
                    if (item.selected) {
                        R.color.cor_ff1683ff
                    } else {
                        R.color.cor_333333
                    }
                )
            )
            helper.setBackgroundRes(
                R.id.text,
                if (item.selected) {
                    R.drawable.xml_bg_customer_price_selected_top_corner
                } else {
                    R.drawable.xml_bg_installment_unselected
                }
            )
            helper.setText(R.id.text, item.title)
            helper.getView<RecyclerView>(R.id.recyclerView).visibility = if (item.expand) View.VISIBLE else View.GONE

            if (item.expand) {
                val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
                // Each row view gets its nested adapter only once; when that view is recycled for
                // another plan, only the detail data is swapped.
                if (recyclerView.adapter == null) {
                    recyclerView.apply {
                        layoutManager = LinearLayoutManager(helper.itemView.context)
                        setHasFixedSize(true)
                        adapter = PlanDetailAdapter(item.planDetails)
                    }
                } else {
                    val adapter = recyclerView.adapter as PlanDetailAdapter
                    adapter.setNewData(item.planDetails)
                }
            }

            setOnClickListener {

                // 这种写法仅为了模拟单选 item
                selectedPlan?.selected = false

                item.selected = true
                // Tapping the selected plan again toggles its expansion, while tapping another
                // plan collapses the old one. For example, with A selected and expanded, tapping B
                // leaves A unselected and collapsed, and B selected and expanded.
                if (selectedPlan == item) {
                    // close expand
                    item.expand = !item.expand
                } else {
                    // update selected item
                    selectedPlan?.expand = false
                    item.expand = true
                }
                selectedPlan = item

                // A full refresh is needed because both the previously selected row and the tapped
                // row change.
                notifyDataSetChanged()

                onClickListener?.invoke(item)
            }
        }
    }

    override fun setNewData(data: MutableList<Plan>?) {

        // Only the first plan is marked selected. Its expand flag is kept as it came, so it starts
        // collapsed unless the data already says otherwise.
        selectedPlan = if (data.isNullOrEmpty()) {
            null
        } else {
            data[0]
        }

        data?.forEachIndexed { index, plan ->
            plan.selected = index == 0
        }

        data?.let {
            if (it.isNotEmpty()) {
                onClickListener?.invoke(it[0])
            }
        }

        super.setNewData(data)
    }
}
