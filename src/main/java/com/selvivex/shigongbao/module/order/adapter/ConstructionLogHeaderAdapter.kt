/*
 * Renders a single header row for the construction log: avatar, name, time figures, a count and a
 * phone button. The row is always present, but its views are filled only once data is set. Setting
 * data triggers a full rebind. A tap on the phone area passes the bound phone string to whatever
 * listener is attached at that moment.
 */
package com.selvivex.shigongbao.module.order.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.library.ext.loadCircleImage
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.order.model.ConstructionLogBean
import com.selvivex.shigongbao.utils.onClick

class ConstructionLogHeaderAdapter : RecyclerView.Adapter<ConstructionLogHeaderAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * While this is null, onBindViewHolder skips every view, so the header row shows only its
     * layout defaults.
     */
    var data: ConstructionLogBean? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var listener: OnConstructionLogHeaderListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_contruction_log_header, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // Fixed at one row, even before data arrives, so the header slot exists from the start.
        return 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.run {
            holder.itemView.findViewById<ImageView>(R.id.ivHeader).loadCircleImage(url, R.drawable.ic_default_avatar)
            holder.itemView.findViewById<TextView>(R.id.tvName).text = name.toString()
            // Only the total time gets a fixed label in front of it. The other figures are shown
            // bare.
            holder.itemView.findViewById<TextView>(R.id.tvTotalTime).text = "有效总时长：${totalTime}"
            holder.itemView.findViewById<TextView>(R.id.tvAllTime).text = allTime.toString()
            holder.itemView.findViewById<TextView>(R.id.tvNumber).text = number.toString()
            holder.itemView.findViewById<TextView>(R.id.tvSuspendTime).text = suspendTime.toString()
            // The local copy fixes the phone value at bind time for the click lambda below.
            val phone = this.phone
            holder.itemView.findViewById<FrameLayout>(R.id.layoutPhone).onClick {
                // The listener is read when the tap happens, so one set after binding still
                // receives it. With no listener the tap does nothing.
                listener?.onPhoneClick(phone)
            }
        }
    }

    interface OnConstructionLogHeaderListener{
        fun onPhoneClick(phone: String)
    }

}
