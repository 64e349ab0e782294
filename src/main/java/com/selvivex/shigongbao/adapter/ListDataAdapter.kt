/*
 * Shows a list of ListItemBean rows, each a title and a value, in a RecyclerView. Callers hand a
 * full list to addData, which swaps out the backing list and asks for a full rebind.
 * onBindViewHolder then fills each inflated item_list_data row and picks the value's text color
 * from the bean's style.
 */
package com.selvivex.shigongbao.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.bean.ListItemBean

class ListDataAdapter : RecyclerView.Adapter<ListDataAdapter.ViewHolder>() {
    private val mData by lazy { mutableListOf<ListItemBean>() }

    /**
     * Replaces rather than appends: existing rows are cleared first, so passing an empty list
     * empties the view.
     */
    fun addData(data: List<ListItemBean>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_list_data, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mData[position]
        holder.itemView.findViewById<TextView>(R.id.title).text = bean.title
        holder.itemView.findViewById<TextView>(R.id.value).text = bean.value
        // Style 1 uses cor_fe4f2d, 2 uses cor_1683FF and anything else cor_333333. Every branch
        // sets a color, so a recycled row never keeps the color of an earlier style.
        when (bean.style) {
            1 -> holder.itemView.findViewById<TextView>(R.id.value).setTextColor(holder.itemView.resources.getColor(R.color.cor_fe4f2d))
            2 -> holder.itemView.findViewById<TextView>(R.id.value).setTextColor(holder.itemView.resources.getColor(R.color.cor_1683FF))
            else -> holder.itemView.findViewById<TextView>(R.id.value).setTextColor(holder.itemView.resources.getColor(R.color.cor_333333))
        }
    }
}
