/*
 * Pages through the user's invoice history on top of BaseRefreshActivity. getData passes each page
 * to fillData, and the rows are shown through the adapter that getCurrentAdapter creates. Tapping
 * a row's top area opens InvoiceDetailActivity with the row's id, type and status. Tapping the
 * refusal control first fetches the full detail and then opens AddOrEditInvoiceActivity with it.
 * The activity registers with EventBus in initViews, unregisters in onDestroy, and closes when an
 * invoice update event arrives.
 */
package com.selvivex.shigongbao.module.invoice

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.selvivex.library.base.BaseRefreshActivity
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.data.repository.InvoiceRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.module.invoice.adapter.InvoiceHistoryAdapter
import com.selvivex.shigongbao.module.invoice.model.InvoiceHistoryItem
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class InvoiceHistoryActivity : BaseRefreshActivity<InvoiceHistoryItem>() {

    override fun getLayoutId() = R.layout.activity_invoice_history

    override fun initViews() {
        // Registering is what lets the Subscriber method below receive events, and it is paired
        // with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        recyclerView?.apply {
            addOnItemTouchListener(object : OnItemChildClickListener() {
                override fun SimpleOnItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // The item is looked up by the clicked position in the adapter currently
                    // attached to the list.
                    val item = (recyclerView?.adapter as InvoiceHistoryAdapter).data[position]
                    when(view.id){
                        R.id.rl_top -> {
                            val bundle = Bundle().apply {
                                putString(InvoiceDetailActivity.INVOICE_ID, item.invoiceId)
                                // These three extras are the ones that InvoiceDetailActivity reads
                                // in its getData.
                                putInt(InvoiceDetailActivity.INVOICE_TYPE, item.invoiceType)
                                putString(InvoiceDetailActivity.INVOICE_STATUS, item.status)
                            }
                            start(InvoiceDetailActivity::class.java, bundle)
                        }
                        R.id.tv_refusal -> {
                            // Editing needs the full detail, so the edit screen starts only after
                            // this request succeeds; a failure shows the error and opens nothing.
                            addDisposable(
                                InvoiceRepository.getDefault()
                                    ?.getInvoiceDetail(item.invoiceId)
                                    ?.subscribe({ resp ->
                                        val bundle = Bundle().apply {
                                            putParcelable(AddOrEditInvoiceActivity.INVOICE_DETAIL, resp.data)
                                        }
                                        start(AddOrEditInvoiceActivity::class.java, bundle)
                                    }, {
                                        showAPIError(it)
                                    })
                            )
                        }
                    }

                }
            })
        }
    }

    override fun requestData() {
    }

    override fun getData(page: Int) {
        addDisposable(
            InvoiceRepository.getDefault()
                ?.getInvoiceHistoryList(page, 15)
                ?.subscribe({
                    // Null records become an empty list, so fillData always receives a list.
                    fillData(it.data.records ?: emptyList())
                }, {
                    showAPIError(it)
                })
        )
    }

    override fun getCurrentAdapter() = InvoiceHistoryAdapter(mutableListOf())

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_update_invoice_success")
    fun onReceivedFinishEvent(event: String){
        // InvoiceDetailActivity also finishes when it receives this same tag.
        finish()
    }
}
