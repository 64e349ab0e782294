/*
 * Lists the user's invoice headers and lets them add a new one or edit an existing one. initViews
 * wires up the add button, the RecyclerView with its lazily created adapter, and a child-click
 * listener for each row's edit area. getData loads the list from InvoiceRepository and replaces
 * the adapter contents. When an event tagged "tag_update_invoice_head_success" arrives, getData
 * runs again, so the list reflects changes made on the add or edit screen.
 */
package com.selvivex.shigongbao.module.invoice

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.InvoiceRepository
import com.selvivex.shigongbao.module.invoice.adapter.InvoiceHeadManageAdapter
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class InvoiceHeadManageActivity : BaseDefaultActivity() {

    /**
     * One adapter instance is shared by the RecyclerView set up in initViews and the updates made
     * in getData.
     */
    private val mAdapter: InvoiceHeadManageAdapter by lazy {
        InvoiceHeadManageAdapter(mutableListOf())
    }

    override fun initViews() {
        RxClick.clicks(findViewById<Button>(R.id.btn_add_head), object : OnClickListener {
            override fun onClick(view: View?) {
                start(AddOrEditInvoiceHeadActivity::class.java)
            }
        })

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@InvoiceHeadManageActivity)
            adapter = mAdapter
        }

        recyclerView.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun SimpleOnItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only the row's edit area reacts, and clicks on other child views are ignored.
                if (view.id == R.id.rl_edit){
                    val bundle = Bundle().apply {
                        // Only the header id is passed to the edit screen, not the whole row item.
                        putString(AddOrEditInvoiceHeadActivity.INVOICE_HEAD_ID, mAdapter.getItem(position)!!.invoiceHeadId)
                    }
                    start(AddOrEditInvoiceHeadActivity::class.java, bundle)
                }
            }
        })
    }

    override fun getData() {
        addDisposable(
            InvoiceRepository.getDefault()
                ?.getInvoiceHeadList()
                ?.subscribe({
                    // A null response or null data becomes an empty list, which clears the rows
                    // instead of keeping the old ones.
                    mAdapter.setNewData(it?.data ?: emptyList())
                }, {
                    showAPIError(it)
                })
        )
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_update_invoice_head_success")
    fun onReceivedUpdateEvent(event: String){
        getData()
    }

    override fun getLayoutResID() = R.layout.activity_invoice_head_manage
}
