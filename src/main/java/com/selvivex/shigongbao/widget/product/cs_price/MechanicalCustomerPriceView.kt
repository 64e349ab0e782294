/*
 * A price-selection widget that lays CustomerPriceAdapter out in a three-column grid and returns
 * the chosen price as a map. setData gives the model list to the adapter, and the selection state
 * lives on those items. A tap on the custom option is passed on as the lowest fixed price through
 * OnMechanicalCustomerListener. setCustomerPrice then stores a price on the custom item and
 * selects it. cleanUi returns the selection to the first option, and getValue reads the selected
 * item's price under KEY_CS_PRICE.
 */
package com.selvivex.shigongbao.widget.product.cs_price

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.order.model.OrderAmountCalResponse
import com.selvivex.shigongbao.widget.product.BaseLeaseView
import com.selvivex.shigongbao.widget.product.LeaseViewInterface
import com.selvivex.shigongbao.widget.product.MechanicalLeaseView
import kotlinx.android.synthetic.main.view_customer_price.view.*
import java.util.LinkedHashMap

class MechanicalCustomerPriceView : BaseLeaseView, LeaseViewInterface {
    var listener: OnMechanicalCustomerListener? = null
    private lateinit var recyclerView: RecyclerView
    private val layoutManager by lazy {
        // Shows three options per row, and the grid itself never scrolls vertically.
        object : GridLayoutManager(context, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
    }
    private val adapter by lazy {
        CustomerPriceAdapter()
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }


    private fun initView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        LayoutInflater.from(context).inflate(R.layout.view_customer_price, this)

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Passes the adapter's lowest fixed price straight on to this view's listener.
        adapter.listener = object : CustomerPriceAdapter.CustomerPriceClickListener {
            override fun onItemClicked(minPrice: Int) {
                listener?.onCustomerPriceClicked(minPrice)
            }
        }
    }

    /**
     * A null list is ignored and the old items stay. Otherwise the given list object becomes the
     * adapter's data, so selection changes are written onto the caller's models.
     */
    fun setData(priceData: List<CustomerPriceModel>?) {
        priceData?.let {
            adapter.allData = it
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Shows the given text in the message view.
     */
    fun setServiceTel(serviceTel: String) {
        message.text = serviceTel
    }


    // 设置自定义项的价格并选中自定义项
    fun setCustomerPrice(price: Int) {

        // Every custom item gets the price and is selected, and every fixed item is deselected, so
        // getValue then returns this price.
        adapter.allData.forEach {
            if (it.custom) {
                it.price = price
                it.selected = true
            } else {
                it.selected = false
            }
        }
        adapter.notifyDataSetChanged()
    }

    interface OnMechanicalCustomerListener {
        fun onCustomerPriceClicked(minPrice: Int)
    }

    override fun formatPriceElement(priceDesc: String, spanPriceDesc: String, monthDesc: String) {

    }

    override fun resetMoney(amount: OrderAmountCalResponse?) {

    }

    override fun cleanUi() {
        // Custom items return to price 0, which is shown as 自定义, and every item is deselected
        // before the first item is selected.
        adapter.allData.forEach {
            if (it.custom) {
                it.price = 0
            }
            it.selected = false
        }
        // With an empty list nothing is selected, and getValue then reports 0.
        if (adapter.allData.size > 0) {
            adapter.allData[0].selected = true
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * The last selected item in list order wins. With none selected the value is 0; after cleanUi
     * with a custom first item it is also 0, because that item's price was reset.
     */
    override fun getValue(): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        var price = 0
        adapter.allData.forEach {
            if (it.selected) {
                price = it.price
            }
        }
        map[MechanicalLeaseView.KEY_CS_PRICE] = price
        return map
    }

}
