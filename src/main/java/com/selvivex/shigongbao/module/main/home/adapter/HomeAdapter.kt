/*
 * Shows a list of GoodsBean as recommended-product cards in a RecyclerView, optionally preceded by
 * a single header view at position 0. Assigning recommendProductData refreshes the whole list.
 * When a header is set, every data index shifts by one, and getItemCount, getItemViewType and
 * getRealPosition all apply that shift. Tapping a card passes its GoodsBean to listener.
 * addHeaderView triggers no refresh, so the header should be set before data is shown.
 */
package com.selvivex.shigongbao.module.main.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.main.product.model.GoodsBean
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.utils.visible

/**
 * 首页款式Adapter
 */
class HomeAdapter : RecyclerView.Adapter<HomeAdapter.ViewHolder>() {

    /**
     * Its presence alone decides whether position 0 is a header, and this same View instance
     * becomes the header holder's itemView.
     */
    var mHeaderView: View? = null
    var mEmptyView: View? = null
    var listener: OnGoodsClickListener? = null

    /**
     * The setter refreshes every row, so changes made inside the existing list are not shown until
     * a list is assigned again.
     */
    var recommendProductData: List<GoodsBean> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun addHeaderView(headerView: View) {
        this.mHeaderView = headerView
    }

    fun addEmptyView(emptyView: View) {
        this.mEmptyView = emptyView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // If no header is set, even a TYPE_HEADER request falls through to inflating a normal
        // card.
        if (viewType == TYPE_HEADER && mHeaderView != null) {
            return ViewHolder(mHeaderView!!)
        }
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_home_recommend_product,
            parent, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The header row has no data to bind.
        if (getItemViewType(position) == TYPE_HEADER) return

        // With a header, layoutPosition 3 maps to data index 2; without one, it maps to 3.
        val goodsData = recommendProductData[getRealPosition(holder)]
        holder.itemView.run {
            findViewById<TextView>(R.id.productName).text = "${goodsData.goodsModel}"
            findViewById<TextView>(R.id.priceHour).text = "${goodsData.priceDesc}"

            findViewById<TextView>(R.id.spanPrice).text = "${goodsData.spanPriceDesc}"
            // Both branches set visibility because a recycled view may still carry the previous
            // item's hidden state.
            if (goodsData.monthPriceDesc.isNullOrEmpty()) {
                findViewById<TextView>(R.id.priceMonth).gone()
            } else {
                findViewById<TextView>(R.id.priceMonth).visible()
                findViewById<TextView>(R.id.priceMonth).text = "${goodsData.monthPriceDesc}"
            }

            val options = RequestOptions()
            // The image is cropped to fill the view first, then its corners are rounded with a 30
            // px radius.
            options.transform(CenterCrop(), RoundedCorners(30))
            Glide.with(context).load(goodsData.goodsImgUrl).apply(options)
                .into(findViewById<ImageView>(R.id.imgProduct))
            // The listener is read when the click happens, so a listener assigned after binding
            // still receives it.
            holder.itemView.onClick {
                listener?.onGoodsItemClick(goodsData)
            }
        }
    }


    private fun getRealPosition(holder: RecyclerView.ViewHolder): Int {
        val layoutPosition = holder.layoutPosition
        return if (mHeaderView == null) layoutPosition else layoutPosition - 1
    }


    override fun getItemViewType(position: Int): Int {
        if (mHeaderView == null) {
            return TYPE_NORMAL
        }
        return if (position == 0) {
            TYPE_HEADER
        } else TYPE_NORMAL
    }

    /**
     * For example, 5 goods plus a header give 6 rows.
     */
    override fun getItemCount(): Int {
        return if (mHeaderView == null) {
            recommendProductData.size
        } else recommendProductData.size + 1
    }

    companion object {

        const val TYPE_HEADER = 0x0010
        const val TYPE_NORMAL = 0x0011
        const val TYPE_EMPTY = 0x0012
    }

    interface OnGoodsClickListener {
        fun onGoodsItemClick(data: GoodsBean)
    }
}
