/*
 * Invoice success screen with two buttons: one opens the invoice management list, the other opens
 * invoice history.
 */
package com.selvivex.shigongbao.module.invoice

import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import kotlinx.android.synthetic.main.activity_invoiced_success.*

/**
 *  开票成功
 */
class InvoicedSuccessActivity : BaseDefaultActivity() {

    override fun getLayoutResID() =  R.layout.activity_invoiced_success

    override fun initViews() {

        // 开票首页
        RxClick.clicks(btn_invoice_home) {
            // Starts a new instance of the management list.
            start(InvoiceManageActivity::class.java)
        }
        // 开票记录
        RxClick.clicks(btn_invoice_history) {
            start(InvoiceHistoryActivity::class.java)
        }
    }

    override fun getData() {
    }
}
