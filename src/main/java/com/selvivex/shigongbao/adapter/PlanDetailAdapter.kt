package com.selvivex.shigongbao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.installment.model.PlanDetail

/**
 * Used by CreditInstallDetailAdapter. It shows each plan line's description on the left and its
 * amount on the right.
 */
class PlanDetailAdapter(data: List<PlanDetail>) : BaseQuickAdapter<PlanDetail, BaseViewHolder>(R.layout.item_installment_plan_detail, data) {

    override fun convert(helper: BaseViewHolder, item: PlanDetail) {
        helper.setText(R.id.tvLeft, item.desc)
        helper.setText(R.id.tvRight, item.amountDesc)
    }
}
