/*
 * Shows a bottom sheet that summarises an InvoiceAddReq and reports back when the user confirms
 * it. initView binds the views and wires the close and confirm clicks once. show stores the
 * caller's listener, fills the views from the request and then opens the sheet. Because the
 * listener is kept in a field, the handler wired once reaches whichever caller opened the sheet
 * last.
 */
package com.selvivex.shigongbao.widget

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selvivex.library.base.BaseBottomDialog
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.interfaces.OnItemClickListener
import com.selvivex.shigongbao.module.invoice.model.InvoiceAddReq

class InvoiceBottomDialog(var context: Context) : BaseBottomDialog(context) {
    private lateinit var iv_close: ImageView
    private lateinit var btn_confirm: Button
    private lateinit var tv_head_type: TextView
    private lateinit var tv_name_title: TextView
    private lateinit var tv_company_name: TextView
    private lateinit var tv_company_uscc: TextView
    private lateinit var tv_receive_address: TextView
    private lateinit var ll_company_uscc:LinearLayout
    /**
     * Replaced on every show call; when it is null, confirming only closes the sheet.
     */
    private var onConfirmClickListener: OnItemClickListener? = null

    override fun getLayoutId() = R.layout.dialog_invoice_bottom

    override fun initView(view: View) {
        iv_close = view.findViewById(R.id.iv_close)
        btn_confirm = view.findViewById(R.id.btn_confirm)
        tv_head_type = view.findViewById(R.id.tv_head_type)
        tv_name_title = view.findViewById(R.id.tv_name_title)
        tv_company_name = view.findViewById(R.id.tv_company_name)
        ll_company_uscc = view.findViewById(R.id.ll_company_uscc)
        tv_company_uscc = view.findViewById(R.id.tv_company_uscc)
        tv_receive_address = view.findViewById(R.id.tv_receive_address)

        RxClick.clicks(iv_close, object : OnClickListener {
            override fun onClick(view: View) {
                dismissDialog()
            }
        })

        RxClick.clicks(btn_confirm, object : OnClickListener {
            override fun onClick(view: View) {
                // The sheet is dismissed before the callback runs. The position is always 0
                // because there is nothing to choose, and the clicked button is passed as the
                // view.
                dismissDialog()
                onConfirmClickListener?.onClick(view, 0)
            }
        })
    }

    private fun initInvoiceContent(invoiceHeadReq: InvoiceAddReq) {
        // headType 0 means a personal header: the type reads 个人, the name label reads 发票抬头 and the
        // uscc row is hidden. Any other value, e.g. 1, shows 企业单位 and 公司名称 and makes the uscc row
        // visible.
        tv_head_type.text = if (invoiceHeadReq.headType == 0) "个人" else "企业单位"
        tv_name_title.text = if (invoiceHeadReq.headType == 0) "发票抬头" else "公司名称"
        tv_company_name.text = invoiceHeadReq.companyName
        ll_company_uscc.visibility=if (invoiceHeadReq.headType == 0) View.GONE else View.VISIBLE
        tv_company_uscc.text = invoiceHeadReq.uscc
        tv_receive_address.text = invoiceHeadReq.address
    }

    fun show(invoiceHeadReq: InvoiceAddReq = InvoiceAddReq(), onConfirmClickListener: OnItemClickListener?) {
        this.onConfirmClickListener = onConfirmClickListener
        // The views are lateinit, so initView must have run before show; otherwise this throws
        // UninitializedPropertyAccessException.
        initInvoiceContent(invoiceHeadReq)
        showDialog()
    }
}
