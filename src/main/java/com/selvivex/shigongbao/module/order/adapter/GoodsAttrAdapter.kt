/*
 * Lists goods attribute strings, one text row per string. Only a non-empty list replaces mData and
 * refreshes the rows.
 */
package com.selvivex.shigongbao.module.order.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.shigongbao.R

class GoodsAttrAdapter : RecyclerView.Adapter<GoodsAttrAdapter.ViewHolder>() {

    var mData: List<String> = arrayListOf()
        set(value) {
            // An empty list is ignored, so earlier attributes stay on screen. For example,
            // assigning emptyList() after ["Red", "XL"] still shows two rows.
            if (value.isNotEmpty()) {
                field = value
                notifyDataSetChanged()
            }
        }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_goods_attr, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mData[position]
        holder.itemView.findViewById<TextView>(R.id.attrValue).text = data
    }

}
