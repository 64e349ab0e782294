/*
 * Shows construction records in a RecyclerView, with one inflated item per record. Assigning mData
 * replaces the whole list and rebinds every row. On bind, each row gets its time, type description
 * and content text. A color picked from the record type then fills an oval marker made by
 * buildDrawable and tints the time and description text.
 */
package com.selvivex.shigongbao.module.order.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.order.model.ConstructionRecordBean

class ConstructionLogAdapter : RecyclerView.Adapter<ConstructionLogAdapter.ViewHolder>() {

    /**
     * Rows change only by assigning a new list, which calls notifyDataSetChanged so every visible
     * row rebinds.
     */
    var mData: List<ConstructionRecordBean> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_contruction_log, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mData[position]
        // Each field goes through toString(), so a null value would show as the text "null".
        holder.itemView.findViewById<TextView>(R.id.tvStartTime).text = data.operationTime.toString()
        holder.itemView.findViewById<TextView>(R.id.tvStatusDesc).text = data.typeDesc.toString()
        holder.itemView.findViewById<TextView>(R.id.tvContent).text = data.context.toString()

        // Color by record type, blue for unknown types
        val color = when(data.type) {
            0 -> {
                "#1683FF"
            }
            1 -> {
                "#333333"
            }
            2 -> {
                "#12C937"
            }
            3 -> {
                "#FE4F2D"
            }
            else -> {
                "#1683FF"
            }
        }.let {
            // parseColor turns the hex string into an ARGB int. For example, "#333333" for type 1
            // becomes opaque dark gray. All four strings are fixed #RRGGBB literals.
            Color.parseColor(it)
        }


        // A new drawable is built on every bind, so a recycled view always gets this row's color
        // and not the previous one.
        holder.itemView.findViewById<View>(R.id.viewOval).background = buildDrawable(holder.itemView.context, color)
        holder.itemView.findViewById<TextView>(R.id.tvStartTime).setTextColor(color)
        holder.itemView.findViewById<TextView>(R.id.tvStatusDesc).setTextColor(color)
    }

    /**
     * Returns a filled oval in the given color with no stroke or size set, so it takes the bounds
     * of the view it backs.
     */
    fun buildDrawable(context: Context, @ColorInt color: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.shape = GradientDrawable.OVAL
        return drawable
    }

}
