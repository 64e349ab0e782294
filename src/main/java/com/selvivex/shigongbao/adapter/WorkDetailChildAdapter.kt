/*
 * Builds the construction-status timeline in the work detail screen, one row per work item.
 * onBindViewHolder switches on the item's tempType (1 to 4) to set the status label, the clock
 * time, the optional duration text and the StepView's type, point size and color. The adapter
 * reads the public data list directly, so any change to that list needs a RecyclerView notify call
 * before the rows update.
 */
package com.selvivex.shigongbao.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.selvivex.lib.resource.StepView
import com.selvivex.library.utils.TimeUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.protocol.WorkRecordDetailProtocol

/**
 * description 作业详情中的施工状态列表
 */
class WorkDetailChildAdapter(var data: MutableList<WorkRecordDetailProtocol.WorkRecordDetail.WorkItemDetail>) : RecyclerView.Adapter<WorkDetailChildAdapter.DeviceTypeViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceTypeViewHolder {
        return DeviceTypeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_work_detail_child, parent,false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: DeviceTypeViewHolder, position: Int) {
        // The text color is reset on every bind because holders are recycled: red only for type 4,
        // dark grey for everything else.
        holder.tvStatus.setTextColor(if (data[position].tempType==4) Color.parseColor("#FE4F2D") else Color.parseColor("#333333"))
        // A tempType outside 1 to 4 matches no branch, so the row keeps the label, time, duration
        // and step style left by the previous binding; only the text color is reset.
        when (data[position].tempType) {
            1->{
                holder.tvStatus.text ="开始施工"
                // Appending "000" to the decimal text scales createTime by 1000, so 1700000000
                // becomes "1700000000000"; this treats createTime as seconds and passes it on as
                // milliseconds text.
                holder.tvTime.text =TimeUtils.formatMils(data[position].createTime.toString() + "000", "HH:mm")
                holder.tvHour.visibility =View.VISIBLE
                holder.tvHour.text = "作业了" + TimeUtils.formatMsToHMS(data[position].timeLength)
                holder.sview.type =0
                holder.sview.setPointWidth(SizeUtils.dp2px(8f))
                holder.sview.normalColor = Color.parseColor("#1683FF")
            }
            2->{
                holder.tvStatus.text ="暂停施工"
                holder.tvTime.text =TimeUtils.formatMils(data[position].createTime.toString() + "000", "HH:mm")
                holder.tvHour.visibility =View.VISIBLE
                holder.tvHour.text = "暂停了" + TimeUtils.formatMsToHMS(data[position].timeLength)
                holder.sview.type =1
                holder.sview.setPointWidth(SizeUtils.dp2px(4f))
                holder.sview.normalColor = Color.parseColor("#D5D5D5")
            }
            3->{
                holder.tvStatus.text ="继续施工"
                holder.tvTime.text =TimeUtils.formatMils(data[position].createTime.toString() + "000", "HH:mm")
                holder.tvHour.visibility =View.VISIBLE
                holder.tvHour.text = "作业了" + TimeUtils.formatMsToHMS(data[position].timeLength)
                holder.sview.type =1
                holder.sview.setPointWidth(SizeUtils.dp2px(4f))
                holder.sview.normalColor = Color.parseColor("#12C937")
            }
            4->{
                holder.tvStatus.text ="结束施工"
                holder.tvTime.text =TimeUtils.formatMils(data[position].createTime.toString() + "000", "HH:mm")
                // Only the end state hides the duration; the other branches set it back to
                // VISIBLE, which recycled holders need.
                holder.tvHour.visibility =View.GONE
                holder.sview.type =2
                holder.sview.setPointWidth(SizeUtils.dp2px(8f))
                holder.sview.normalColor = Color.parseColor("#FE4F2D")
            }
        }
    }

    /**
     * Looks up the four child views once, when the holder is created, so binding does not search
     * the layout again.
     */
    class DeviceTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvStatus =view.findViewById<TextView>(R.id.tvStatus)
        val tvTime =view.findViewById<TextView>(R.id.tvTime)
        val sview =view.findViewById<StepView>(R.id.sview)
        val tvHour =view.findViewById<TextView>(R.id.tvHour)

    }
}
