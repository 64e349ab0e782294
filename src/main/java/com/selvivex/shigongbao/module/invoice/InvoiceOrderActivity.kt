/*
 * Shows a read-only list of the orders passed in the intent under ORDER_LIST. initViews attaches
 * the lazily built adapter to the RecyclerView, and requestData then fills it.
 */
package com.selvivex.shigongbao.module.invoice

import androidx.recyclerview.widget.LinearLayoutManager
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.module.invoice.adapter.InvoiceOrderAdapter
import com.selvivex.shigongbao.module.invoice.model.InvoiceOrderInfo
import kotlinx.android.synthetic.main.activity_invoice_order.*

/**
 *  开票订单列表
 */
class InvoiceOrderActivity : BaseDefaultActivity() {


    companion object {
        // 订单列表
        const val ORDER_LIST = "orderList"
    }

    override fun getLayoutResID() =  R.layout.activity_invoice_order

    private val adapter by lazy {
        InvoiceOrderAdapter(ArrayList())
    }

    override fun initViews() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun getData() {

    }

    override fun requestData() {
        // A missing extra or missing intent shows an empty list.
        adapter.setNewData(intent?.getParcelableArrayListExtra<InvoiceOrderInfo>(ORDER_LIST) ?: emptyList())
    }
}
