/*
 * Shows each work record as a row with its formatted duration and creation date. The cl_item view
 * is registered as a child click target, so its clicks go to BaseQuickAdapter's item-child-click
 * callback.
 */
package com.selvivex.shigongbao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.library.utils.TimeUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.interfaces.OnItemClickListener
import com.selvivex.shigongbao.protocol.WorkRecordListProtocol

/**
 * description 作业记录
 */
class WorkRecordAdapter(data: MutableList<WorkRecordListProtocol>) : BaseQuickAdapter<WorkRecordListProtocol, BaseViewHolder>(R.layout.item_work_record, data) {
    lateinit var listener: OnItemClickListener
    override fun convert(helper: BaseViewHolder, data: WorkRecordListProtocol) {
        helper.setText(R.id.tvHour, TimeUtils.formatMsToHMS(data.timeLength))
        helper.setText(R.id.tvTime, data.createDate)
        helper.addOnClickListener(R.id.cl_item)
    }
}
