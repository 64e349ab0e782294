/*
 * A RecyclerView adapter that shows price options and, on a tap, makes the tapped option the only
 * selected one. Selection and price are stored in the CustomerPriceModel objects themselves, so
 * the owning view reads and changes them through allData. Tapping a fixed price refreshes the list
 * here. Tapping the custom option sends the lowest fixed price to the listener instead.
 */
package com.selvivex.shigongbao.widget.product.cs_price

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.utils.onClick
import android.view.View

class CustomerPriceAdapter() : RecyclerView.Adapter<CustomerPriceAdapter.ViewHolder>() {

    var listener: CustomerPriceClickListener? = null
    // 0即为自定义
    var allData: List<CustomerPriceModel> = mutableListOf()

    override fun getItemCount(): Int {
        return allData.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerPriceAdapter.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.view_customer_price_item, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: CustomerPriceAdapter.ViewHolder, position: Int) {
        val data = allData[position]
        // A custom item at price 0 shows 自定义; once a price is stored on it, that number is shown.
        val text = if (data.custom && data.price == 0) "自定义" else "${data.price}"
        holder.itemView.findViewById<TextView>(R.id.text).text = text
        val backgroundDrawable = holder.itemView.resources.getDrawable(
            if (data.selected) R.drawable.xml_bg_customer_price_selected else R.drawable.xml_bg_customer_price_unselected
            , null)
        holder.itemView.findViewById<TextView>(R.id.text).background = backgroundDrawable
        // Custom items stay blue whether or not they are selected; fixed items are blue only when
        // selected.
        val textColor = holder.itemView.resources.getColor(
            if (data.custom) R.color.cor_1683FF else if (data.selected) R.color.cor_1683FF else R.color.cor_333333
        )
        holder.itemView.findViewById<TextView>(R.id.text).setTextColor(textColor)

        holder.itemView.onClick {
            // 清除所有选中状态
            allData.forEach {
                it.selected = false
            }
            data.selected = true

            // 自定义项: 取非自定义项中的最低价格
            if (data.custom) {
                var minValue = Int.MAX_VALUE
                allData.forEach {
                    if (!it.custom && minValue > it.price) {
                        minValue = it.price
                    }
                }
                listener?.onItemClicked(minValue)
            } else {
                notifyDataSetChanged()
            }

        }
    }

    interface CustomerPriceClickListener {
        fun onItemClicked(minPrice: Int)
    }
}
