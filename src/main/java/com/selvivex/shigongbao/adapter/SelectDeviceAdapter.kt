/*
 * Shows a selectable list of names where one position, starting at 0, is drawn bold on white and
 * the rest grey on a light background. A tap stores the new position and rebinds every row so the
 * old one reverts. It then posts the index on the default EventBus under the tag selectDevice for
 * whatever listens.
 */
package com.selvivex.shigongbao.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selvivex.shigongbao.R

import org.simple.eventbus.EventBus

class SelectDeviceAdapter(var data:List<String>) : RecyclerView.Adapter<SelectDeviceAdapter.DeviceTypeViewHolder>() {
    /**
     * This value is not checked against the data size. With an empty list, no row is highlighted.
     */
    private var checkedPosition = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceTypeViewHolder {
        return DeviceTypeViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_select_device, parent, false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: DeviceTypeViewHolder, position: Int) {
        holder.apply {
            tvName.text = data[position]
            if(checkedPosition == position){
                tvName.setTextColor(ContextCompat.getColor(tvName.context, R.color.color333333))
                tvName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                itemView.setBackgroundColor(Color.WHITE)
            }else{
                tvName.setTextColor(ContextCompat.getColor(tvName.context, R.color.color777777))
                tvName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                itemView.setBackgroundColor(Color.parseColor("#f6f6f6"))
            }
            // Tapping row 2, for example, sets checkedPosition to 2, redraws all rows and posts 2.
            itemView.setOnClickListener {
                checkedPosition = position
                notifyDataSetChanged()
                EventBus.getDefault().post(position,"selectDevice")
            }
        }
    }

    class DeviceTypeViewHolder (view: View): RecyclerView.ViewHolder(view){
        val tvName = view.findViewById<TextView>(R.id.tvBusinessName)
    }

}

/**
 * desc: 选择设备弹窗
 */
