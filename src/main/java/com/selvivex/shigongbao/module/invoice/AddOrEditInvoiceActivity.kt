/*
 * Lets the user apply for an invoice on a set of orders or edit an existing invoice, with a
 * personal or company invoice header. The screen is in apply mode when the intent carries orders,
 * and in edit mode when it carries none, in which case the orders and prefilled fields come from
 * the passed invoice detail. The user can pick a saved header from a bottom dialog; the chosen
 * header's detail is fetched and copied into the visible form. Submitting validates the form,
 * builds one request, shows it in a confirm dialog, and on confirmation either adds or updates the
 * invoice, then broadcasts a tag event and opens the success screen.
 */
package com.selvivex.shigongbao.module.invoice

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.view.forEach

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.InvoiceRepository
import com.selvivex.shigongbao.interfaces.OnItemClickListener
import com.selvivex.shigongbao.module.invoice.model.InvoiceAddReq
import com.selvivex.shigongbao.module.invoice.model.InvoiceDetailResp
import com.selvivex.shigongbao.module.invoice.model.InvoiceHead
import com.selvivex.shigongbao.module.invoice.model.InvoiceHeadAddReq
import com.selvivex.shigongbao.module.invoice.model.InvoiceOrderInfo
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.widget.ClearEditText
import com.selvivex.shigongbao.widget.InvoiceBottomDialog
import com.selvivex.shigongbao.widget.InvoiceHeadBottomDialog

import io.reactivex.functions.Consumer

import org.simple.eventbus.EventBus

/**
 * Field state is filled in order: getData sets the orders, mode and amount and then calls
 * initContent, while header picks and submits change it later from click callbacks.
 */
class AddOrEditInvoiceActivity : BaseDefaultActivity() {

    /**
     * Both dialogs are created on first use and reused afterwards; onDestroy drops them.
     */
    private var bottomHeadDialog: InvoiceHeadBottomDialog? = null
    private var bottomInvoiceDialog: InvoiceBottomDialog? = null

    /**
     * Set in getData before initContent, validateContent or the total read it; touching it earlier
     * throws.
     */
    private lateinit var orderList: ArrayList<InvoiceOrderInfo>
    private var invoiceDetail: InvoiceDetailResp? = null

    private var pageType = 0    // 0:申请开票  1：编辑开票

    private var headType = 1    // 0:个人 1：企业
    /**
     * Holds only the headers matching the header type in force when the list was fetched, so
     * dialog positions index into this list.
     */
    private var invoiceHeadList = listOf<InvoiceHead>()
    /**
     * Stays empty until a header is picked or an edited invoice supplies one, and is sent as is in
     * the request.
     */
    private var invoiceHeadId = ""
    private var invoiceId = ""

    override fun initViews() {
        findViewById<TextView>(R.id.tv_head_name).text = "发票抬头"

        // Switching the radio button re-runs changeType, which swaps the personal and company
        // layouts and records the new headType used by validation and header filtering.
        findViewById<RadioGroup>(R.id.rg_head_type).setOnCheckedChangeListener { _, checkedId ->
            changeType(if (checkedId == R.id.rb_type_personal) 0 else 1)
        }
        // Both choose-header icons start the same fetch, filter and dialog sequence.
        RxClick.clicks(findViewById<ImageView>(R.id.iv_choose_head1), object : OnClickListener {
            override fun onClick(view: View) {
               getInvoiceHeadList()
            }
        })
        RxClick.clicks(findViewById<ImageView>(R.id.iv_choose_head2), object : OnClickListener {
            override fun onClick(view: View) {
                getInvoiceHeadList()
            }
        })

        RxClick.clicks(findViewById<Button>(R.id.btn_add), object : OnClickListener {
            override fun onClick(view: View) {
                validateContent()
            }
        })

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_add_invoice
    }

    override fun getData() {
        // A missing intent or extra yields an empty list, which then selects edit mode below.
        orderList = intent?.getParcelableArrayListExtra(ORDER_ID_LIST) ?: arrayListOf()
        invoiceDetail = intent?.getParcelableExtra(INVOICE_DETAIL)

        pageType = if (orderList.isEmpty()) 1 else 0

        // In edit mode the orders listed on the invoice detail replace the empty list, so the
        // total and the submitted order ids cover them.
        if (pageType == 1) invoiceDetail?.orderList?.let { orderList = it as ArrayList<InvoiceOrderInfo> }

        // Sums order amounts, treating any amount that does not parse as a float as zero; for
        // example "12.5" and "abc" give 12.50.
        var invoiceAmount = 0f
        orderList.map {
            invoiceAmount += (it.amount.toFloatOrNull() ?: 0f)
        }

        // The total is shown with two decimals in 14sp red, followed by the currency unit in 12sp
        // grey.
        findViewById<TextView>(R.id.tv_invoice_amount).text = SpanUtils().append(String.format("%.2f", invoiceAmount))
            .setForegroundColor(Color.parseColor("#FE4F2D"))
            .setFontSize(SizeUtils.sp2px(14f))
            .append("元")
            .setForegroundColor(Color.parseColor("#333333"))
            .setFontSize(SizeUtils.sp2px(12f))
            .create()

        initContent()
    }

    /**
     * Clearing the dialog references lets them be collected with the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        bottomHeadDialog = null
        bottomInvoiceDialog = null
    }


    /**
     * Calling check here fires the radio listener, which calls back into this method with the same
     * type; the second check targets the already checked button, so no further callback follows.
     */
    private fun changeType(type: Int) {
        findViewById<View>(R.id.layout_head_personal).visibility = if (type == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.layout_head_company).visibility = if (type == 0) View.GONE else View.VISIBLE
        findViewById<RadioGroup>(R.id.rg_head_type).check(if (type == 0) R.id.rb_type_personal else R.id.rb_type_company)
        findViewById<RadioGroup>(R.id.rg_head_type).forEach { it.isEnabled = (pageType == 0) } // 申请发票时可以切换发票类型，编辑时不可切换
        headType = type
    }

    /**
     * A personal header has only a name, taken from companyName; the company fields are filled
     * only when headType is company, so the same data lands in different fields depending on the
     * current type.
     */
    private fun setHeadContent(invoiceHead: InvoiceHeadAddReq) {
        if (headType == 0) {
            findViewById<ClearEditText>(R.id.et_head_name).setText(invoiceHead.companyName)
        } else {
            findViewById<ClearEditText>(R.id.et_company_name).setText(invoiceHead.companyName)
            findViewById<ClearEditText>(R.id.et_company_uscc).setText(invoiceHead.uscc)
            findViewById<ClearEditText>(R.id.et_company_address).setText(invoiceHead.companyAddress)
            findViewById<ClearEditText>(R.id.et_company_phone).setText(invoiceHead.telephone)
            findViewById<ClearEditText>(R.id.et_company_bank_name).setText(invoiceHead.bankName)
            findViewById<ClearEditText>(R.id.et_company_bank_number).setText(invoiceHead.bankNo)
        }
    }


    /**
     * Does nothing without an invoice detail. Inside run, unqualified names such as headType and
     * companyName resolve to the detail's members when it has them, otherwise to the activity's.
     */
    private fun initContent(){
       invoiceDetail?.run {
           this@AddOrEditInvoiceActivity.invoiceId = invoiceDetail?.invoiceId ?: ""
           this@AddOrEditInvoiceActivity.invoiceHeadId = invoiceDetail?.invoiceHeadId ?: ""
           changeType(headType)
           setHeadContent(InvoiceHeadAddReq(companyName = companyName, uscc = uscc, companyAddress = companyAddress, telephone = telephone, bankName = bankName, bankNo = bankNo))
           findViewById<ClearEditText>(R.id.et_invoice_remark).setText(remark)
           findViewById<ClearEditText>(R.id.et_receive_address).setText(address)
        }
    }

    /**
     * The remark is optional and defaults to empty, while the receiving address is required for
     * both header types. Checks run in the listed order and only the first failing one shows a
     * toast, so no request is built until every required field is filled.
     */
    private fun validateContent() {
        val invoiceRemark = StringUtil.getTxtString(findViewById<ClearEditText>(R.id.et_invoice_remark)) ?: ""
        val sendEmail = StringUtil.getTxtString(findViewById<ClearEditText>(R.id.et_receive_address))
        // Order ids are taken in list order from the same orders used for the displayed total.
        val orderIdList = orderList.map {
            it.orderId
        }

        if (headType == 0) {
            val headName = StringUtil.getTxtString(findViewById<ClearEditText>(R.id.et_head_name))
            when {
                headName.isNullOrBlank() -> ToastUtils.showShortToast(this, "抬头名称不能为空")
                sendEmail.isNullOrBlank() -> ToastUtils.showShortToast(this, "接收地址不能为空")
                else -> {
                    val invoiceInfo = InvoiceAddReq(headType = headType, remark = invoiceRemark, companyName = headName, address = sendEmail, invoiceHeadId = invoiceHeadId, orderIds = orderIdList, invoiceId = invoiceId)
                    showInvoiceConfirmDialog(invoiceInfo)
                }
            }

        } else {
            val companyName = StringUtil.getTxtString(findViewById<ClearEditText>(R.id.et_company_name))
            val companyUscc = StringUtil.getTxtString(findViewById<ClearEditText>(R.id.et_company_uscc))
            val companyAddress = StringUtil.getTxtString(findViewById<ClearEditText>(R.id.et_company_address))
            val companyPhone = StringUtil.getTxtString(findViewById<ClearEditText>(R.id.et_company_phone))
            val companyBankName = StringUtil.getTxtString(findViewById<ClearEditText>(R.id.et_company_bank_name))
            val companyBankNumber = StringUtil.getTxtString(findViewById<ClearEditText>(R.id.et_company_bank_number))

            when {
                companyName.isNullOrBlank() -> ToastUtils.showShortToast(this, "公司名称不能为空")
                companyUscc.isNullOrBlank() -> ToastUtils.showShortToast(this, "公司税号不能为空")
                companyAddress.isNullOrBlank() -> ToastUtils.showShortToast(this, "公司地址不能为空")
                companyPhone.isNullOrBlank() -> ToastUtils.showShortToast(this, "公司电话不能为空")
                companyBankName.isNullOrBlank() -> ToastUtils.showShortToast(this, "公司开户行不能为空")
                companyBankNumber.isNullOrBlank() -> ToastUtils.showShortToast(this, "公司开户行账号不能为空")
                sendEmail.isNullOrBlank() -> ToastUtils.showShortToast(this, "接收地址不能为空")
                else -> {
                    val invoiceInfo = InvoiceAddReq(
                        headType = headType,
                        remark = invoiceRemark,
                        companyName = companyName,
                        address = sendEmail,
                        invoiceHeadId = invoiceHeadId,
                        orderIds = orderIdList,
                        invoiceId = invoiceId,
                        uscc = companyUscc,
                        companyAddress = companyAddress,
                        telephone = companyPhone,
                        bankName = companyBankName,
                        bankNo = companyBankNumber )

                    showInvoiceConfirmDialog(invoiceInfo)
                }
            }
        }
    }

    /**
     * The same dialog instance is reshown with each freshly filtered list.
     */
    private fun showInvoiceHeadDialog(headList: List<InvoiceHead>) {
        if (bottomHeadDialog == null)
            bottomHeadDialog = InvoiceHeadBottomDialog(this)

        bottomHeadDialog?.run {
            show(headList, object : OnItemClickListener {
                override fun onClick(view: View, position: Int) {
                    // position indexes invoiceHeadList, the same filtered list handed to the
                    // dialog, so the two must stay in step; the empty check guards a click on an
                    // empty list.
                    if (invoiceHeadList.isNotEmpty()) {
                        invoiceHeadId = invoiceHeadList[position].invoiceHeadId ?: ""
                        getInvoiceHeadDetail(invoiceHeadId)
                    }
                }
            })
        }
    }

    /**
     * The dialog shows the built request; its confirm click sends it as a new invoice in apply
     * mode, or as an update in edit mode.
     */
    private fun showInvoiceConfirmDialog(invoice: InvoiceAddReq) {
        if (bottomInvoiceDialog == null)
            bottomInvoiceDialog = InvoiceBottomDialog(this)

        bottomInvoiceDialog?.run {
            show(invoice, object : OnItemClickListener {
                override fun onClick(view: View, position: Int) {
                    if (pageType == 0)
                        addInvoice(invoice)
                    else
                        updateInvoice(invoice)
                }
            })
        }
    }

    /**
     * A failed request reports through showAPIError and opens no dialog.
     */
    private fun getInvoiceHeadList() {
        val disposable = InvoiceRepository.getDefault()?.getInvoiceHeadList()
            ?.subscribe(Consumer { baseProtocol: BaseProtocol<List<InvoiceHead>>? ->
                val headList = baseProtocol?.data ?: listOf()
                // headType == 0 ? 个人：企业
                invoiceHeadList = headList.filter { if (headType == 0) it.uscc.isBlank() else it.uscc.isNotBlank() }
                // Personal heads are the ones with a blank uscc, company heads the rest; the
                // filtered list is kept in invoiceHeadList so a dialog click can map its position
                // back to a head.
                showInvoiceHeadDialog(invoiceHeadList)
            },
                Consumer { throwable ->
                    showAPIError(throwable)
                })
        addDisposable(disposable)
    }

    /**
     * Missing data falls back to a default-constructed request, whose values are written into the
     * fields of the current header type.
     */
    private fun getInvoiceHeadDetail(headId: String) {
        val disposable = InvoiceRepository.getDefault()?.getInvoiceHeadDetail(headId)
            ?.subscribe(Consumer { baseProtocol: BaseProtocol<InvoiceHeadAddReq>? ->
                setHeadContent(baseProtocol?.data ?: InvoiceHeadAddReq())
            },
                Consumer { throwable ->
                    showAPIError(throwable)
                })
        addDisposable(disposable)
    }

    /**
     * On success the empty-string event tagged tag_update_invoice_success is posted, the success
     * screen is started and this screen is finished, so it cannot be submitted twice from the same
     * instance.
     */
    private fun addInvoice(invoice: InvoiceAddReq) {
        val disposable = InvoiceRepository.getDefault()?.addInvoice(invoice)
            ?.subscribe(Consumer { baseProtocol: BaseProtocol<Any>? ->
                ToastUtils.showShortToast(this, "提交成功")
                // 更新发票信息成功
                EventBus.getDefault().post("", "tag_update_invoice_success")
                start(InvoicedSuccessActivity::class.java)
                finish()
            },
                Consumer { throwable ->
                    showAPIError(throwable)
                })
        addDisposable(disposable)
    }

    /**
     * Same success path as addInvoice, differing only in the repository call and the toast text.
     */
    private fun updateInvoice(invoice: InvoiceAddReq) {
        val disposable = InvoiceRepository.getDefault()?.updateInvoice(invoice)
            ?.subscribe(Consumer { baseProtocol: BaseProtocol<Any>? ->
                ToastUtils.showShortToast(this, "修改成功")
                // 更新发票信息成功
                EventBus.getDefault().post("", "tag_update_invoice_success")
                start(InvoicedSuccessActivity::class.java)
                finish()
            },
                Consumer { throwable ->
                    showAPIError(throwable)
                })
        addDisposable(disposable)
    }

    /**
     * Intent extra keys: the orders list selects apply mode, and the invoice detail prefills edit
     * mode.
     */
    companion object {
        const val ORDER_ID_LIST = "orderIdList"
        const val INVOICE_DETAIL = "invoiceDetail"
    }
}
