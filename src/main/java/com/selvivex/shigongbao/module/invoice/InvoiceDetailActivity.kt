/*
 * Shows the details of one invoice. getData reads the invoice id, type and status from the
 * launching intent, requests the detail through InvoiceRepository, stores the response in data and
 * only then calls initContent to fill the layout. initContent switches the header fields between a
 * personal layout and a company layout based on headType. It shows the refusal row and the edit
 * button only when the status marks the invoice as rejected. The two click handlers read data when
 * tapped and send either the order list or the whole detail to another screen, and an event tagged
 * "tag_update_invoice_success" closes this screen.
 */
package com.selvivex.shigongbao.module.invoice

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.InvoiceRepository
import com.selvivex.shigongbao.module.invoice.model.InvoiceDetailResp
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class InvoiceDetailActivity : BaseDefaultActivity() {

    /**
     * Holds the detail from the last successful request and is null until then; while it is null,
     * initContent does nothing.
     */
    private var data: InvoiceDetailResp ?= null
    private var invoiceType = 0
    private var invoiceId = ""
    /**
     * This status text comes from the caller, not from the response, and it drives both the
     * rejected check and the status line.
     */
    private var invoiceStatus = ""

    override fun getData() {
        // Missing extras fall back to an empty id, type 0 and an empty status rather than null.
        invoiceId = intent?.getStringExtra(INVOICE_ID) ?: ""
        invoiceType = intent?.getIntExtra(INVOICE_TYPE, 0) ?: 0
        invoiceStatus = intent?.getStringExtra(INVOICE_STATUS) ?: ""

        addDisposable(
            InvoiceRepository.getDefault()
                ?.getInvoiceDetail(invoiceId)
                ?.subscribe({
                    // This must be stored before initContent runs, because initContent reads the
                    // field and does not take the response as a parameter.
                    data = it.data
                    initContent()
                }, {
                    // On failure nothing is filled in, so the views keep their layout defaults.
                    showAPIError(it)
                })
        )
    }

    private fun initContent(){
        data?.let {
            // a status containing "拒绝" marks a rejected invoice, which may be edited again
            val isRejected = invoiceStatus.contains("拒绝")
            // A headType of 0 selects the personal labels, and any other value selects the company
            // labels and fills the company block.
            val isPerson = it.headType == 0

            findViewById<RelativeLayout>(R.id.rl_refuse).visibility = if (isRejected) View.VISIBLE else View.GONE
            findViewById<Button>(R.id.btn_edit).visibility = if (isRejected) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_refuse_reason).text = it.reason
            findViewById<TextView>(R.id.tv_head_type).text = if (isPerson) "个人" else "企业单位"
            findViewById<TextView>(R.id.tv_head_name_title).text = if (isPerson) "抬头名称" else "公司名称"
            findViewById<TextView>(R.id.tv_head_name).text = it.companyName
            findViewById<RelativeLayout>(R.id.rl_company_content).visibility = if (isPerson) View.GONE else View.VISIBLE
            // Company fields are written only for company headers; for personal headers the block
            // stays hidden.
            if (!isPerson) {
                findViewById<TextView>(R.id.tv_company_uscc).text = it.uscc
                findViewById<TextView>(R.id.tv_company_address).text = it.companyAddress
                findViewById<TextView>(R.id.tv_company_phone).text = it.telephone
                findViewById<TextView>(R.id.tv_company_bank_name).text = it.bankName
                findViewById<TextView>(R.id.tv_company_account).text = it.bankNo
            }
            // SpanUtils applies each setForegroundColor or setFontSize call to the text appended
            // just before it, so the order of calls here matters.
            findViewById<TextView>(R.id.tv_invoice_status).text = SpanUtils().apply {
                append(invoiceStatus)
                setForegroundColor(Color.parseColor(if (isRejected) "#FE4F2D" else "#333333"))
            }.create()
            // The amount and the unit suffix get separate styles: the amount is drawn at 14sp and
            // the suffix at 12sp, both converted to pixels.
            findViewById<TextView>(R.id.tv_invoice_amount).text = SpanUtils().apply {
                append(it.amount)
                setForegroundColor(Color.parseColor("#FE4F2D"))
                setFontSize(SizeUtils.sp2px(14f))
                append("元")
                setForegroundColor(Color.parseColor("#333333"))
                setFontSize(SizeUtils.sp2px(12f))
            }.create()
            findViewById<TextView>(R.id.tv_remak).text = it.remark
            findViewById<TextView>(R.id.tv_receive_address).text = it.address

            RxClick.clicks(findViewById<RelativeLayout>(R.id.rl_contain_orders), object : OnClickListener {
                override fun onClick(view: View?) {
                    val bundle = Bundle().apply {
                        // data is read when the row is tapped, so the list sent comes from the
                        // most recently loaded detail.
                        putParcelableArrayList(InvoiceOrderActivity.ORDER_LIST, data?.orderList as ArrayList<out Parcelable>)
                    }
                    start(InvoiceOrderActivity::class.java, bundle)
                }
            })
            RxClick.clicks(findViewById<Button>(R.id.btn_edit), object : OnClickListener {
                override fun onClick(view: View?) {
                    val bundle = Bundle().apply {
                        // The whole detail is passed on so the edit screen receives every field of
                        // the invoice.
                        putParcelable(AddOrEditInvoiceActivity.INVOICE_DETAIL, data)
                    }
                    start(AddOrEditInvoiceActivity::class.java, bundle)
                }
            })
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_update_invoice_success")
    fun onReceivedFinishEvent(event: String){
        finish()
    }

    override fun getLayoutResID() = R.layout.activity_invoice_detail

    override fun initViews() {}

    companion object{
        const val INVOICE_ID = "invoiceId"
        const val INVOICE_TYPE = "invoiceType"
        const val INVOICE_STATUS = "invoiceStatus"
    }
}
