/*
 * Shows work records as an outer list whose rows each hold a nested RecyclerView of that record's
 * list, drawn by WorkDetailChildAdapter. setListData swaps the whole list reference and rebinds
 * everything.
 */
package com.selvivex.shigongbao.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.protocol.WorkRecordDetailProtocol

class WorkDetailAdapter(var data : List<WorkRecordDetailProtocol.WorkRecordDetail>) : RecyclerView.Adapter<WorkDetailAdapter.DeviceTypeViewHolder>() {
    fun setListData(listData: List<WorkRecordDetailProtocol.WorkRecordDetail>) {
        data = listData
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceTypeViewHolder {
        return DeviceTypeViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_work_detail, parent, false))
    }

    override fun getItemCount(): Int = data.size

    /**
     * Each bind builds a fresh layout manager and child adapter, so a recycled row never shows the
     * previous record's children.
     */
    override fun onBindViewHolder(holder: DeviceTypeViewHolder, position: Int) {
        holder.rv.apply {
            layoutManager = LinearLayoutManager(holder.rv.context)
            adapter = WorkDetailChildAdapter(data[position].list)
        }
    }

    class DeviceTypeViewHolder (view: View): RecyclerView.ViewHolder(view){
        val rv = view.findViewById<RecyclerView>(R.id.rv)
    }

}
