/*
 * An activity that shows one invoice-header form, either personal or company, and creates, updates
 * or deletes the header through InvoiceRepository. getData reads an optional id from the intent:
 * with an id the screen loads that header, locks the type radios and shows the bottom bar; without
 * one only the add button shows. Submit and add both run validate, which builds a request from the
 * visible form, and updateNext picks update or add by whether the id is blank. invoiceHeadId is
 * shared state set in getData and read by changeType, updateNext and deleteInvoiceHead. Each
 * successful request posts an event tagged tag_update_invoice_head_success and closes the screen.
 */
package com.selvivex.shigongbao.module.invoice

import android.view.View
import androidx.core.view.iterator
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.InvoiceRepository
import com.selvivex.shigongbao.module.invoice.model.InvoiceHeadAddReq
import kotlinx.android.synthetic.main.activity_edit_invoice_head.*
import org.simple.eventbus.EventBus

/**
 * 添加或编辑发票抬头页面
 */
class AddOrEditInvoiceHeadActivity : BaseDefaultActivity() {


    /**
     * 抬头类型 0 个人 1 公司
     */
    private var headType = 1

    /**
     * 发票抬头id
     */
    private var invoiceHeadId = ""


    override fun initViews() {

        iv_choose_head1.visibility = View.GONE
        iv_choose_head2.visibility = View.GONE

        // Maps the checked radio to a type: the company button gives 1 and any other id gives 0.
        // When changeType then calls check() with the id that is already checked, RadioGroup
        // returns early, so the listener does not fire again.
        rg_head_type.setOnCheckedChangeListener { _, checkedId ->
            changeType(
                when (checkedId) {
                    R.id.rb_type_company -> 1
                    else -> 0
                }
            )
        }

        // Sends the current invoiceHeadId as it stands, with no check for an empty id.
        RxClick.clicks(btn_delete) {
            deleteInvoiceHead()
        }

        // Submit and add share validate, so the mode is decided later in updateNext, not by which
        // button was pressed.
        RxClick.clicks(btn_submit) {
            validate()
        }

        RxClick.clicks(btn_add) {
            validate()
        }
    }

    override fun getData() {
        // A missing extra becomes "", which means add mode. A whitespace-only id also counts as
        // add mode because every check uses isBlank or isNotBlank.
        invoiceHeadId = intent.extras?.getString(INVOICE_HEAD_ID) ?: ""
        title_bar.setTitle(if (invoiceHeadId.isNotBlank()) "编辑发票抬头" else "添加发票抬头")
        rl_bottom.visibility = if (invoiceHeadId.isNotBlank()) View.VISIBLE else View.GONE
        btn_add.visibility = if (invoiceHeadId.isNotBlank()) View.GONE else View.VISIBLE

        if (invoiceHeadId.isNotBlank()) {
            addDisposable(
                InvoiceRepository.default?.getInvoiceHeadDetail(invoiceHeadId)?.subscribe({
                    // When the response has null data, an empty default request is shown instead,
                    // so the form still resets through setContent.
                    setContent(it?.data ?: InvoiceHeadAddReq())
                }, {
                    showAPIError(it)
                })
            )
        }
    }

    /**
     * Type 0 shows the personal form and any other value shows the company form. For example, a
     * type of 2 shows the company layout and is stored in headType as 2.
     */
    private fun changeType(type: Int) {
        layout_head_personal.visibility = if (type == 0) View.VISIBLE else View.GONE
        layout_head_company.visibility = if (type == 0) View.GONE else View.VISIBLE
        rg_head_type.check(if (type == 0) R.id.rb_type_personal else R.id.rb_type_company)
        // The radios stay enabled only in add mode, so an existing header cannot switch between
        // personal and company.
        for (child in rg_head_type) { child.isEnabled = invoiceHeadId.isBlank() }
        headType = type
    }

    private fun setContent(invoiceHead: InvoiceHeadAddReq) {
        // changeType runs first because the branch below reads the headType it has just stored.
        changeType(invoiceHead.headType)
        if (headType == 0) {
            // The personal form reuses the companyName field to hold the header name.
            et_head_name.setText(invoiceHead.companyName)
        } else {
            et_company_name.setText(invoiceHead.companyName)
            et_company_uscc.setText(invoiceHead.uscc)
            et_company_address.setText(invoiceHead.companyAddress)
            et_company_phone.setText(invoiceHead.telephone)
            et_company_bank_name.setText(invoiceHead.bankName)
            et_company_bank_number.setText(invoiceHead.bankNo)
        }
    }

    /**
     * Fields are checked in the order listed, and the first blank one shows its toast and returns
     * without sending anything. The personal type requires only the name.
     */
    private fun validate() {
        val invoiceHeadAddReq: InvoiceHeadAddReq
        if (headType == 0) {
            val headName = StringUtil.getTxtString(et_head_name)
            if (headName.isNullOrBlank()) {
                ToastUtils.showShortToast(this, "抬头名称不能为空")
                return
            } else {
                // invoiceHeadId is "" in add mode, so the same request type serves both add and
                // update.
                invoiceHeadAddReq = InvoiceHeadAddReq(
                    invoiceHeadId = invoiceHeadId,
                    companyName = headName,
                    headType = headType
                )
            }
        } else {
            val companyName = StringUtil.getTxtString(et_company_name)
            val companyUscc = StringUtil.getTxtString(et_company_uscc)
            val companyAddress = StringUtil.getTxtString(et_company_address)
            val companyPhone = StringUtil.getTxtString(et_company_phone)
            val companyBankName = StringUtil.getTxtString(et_company_bank_name)
            val companyBankNumber = StringUtil.getTxtString(et_company_bank_number)
            if (companyName.isNullOrBlank()) {
                ToastUtils.showShortToast(this, "公司名称不能为空")
                return
            }
            if (companyUscc.isNullOrBlank()) {
                ToastUtils.showShortToast(this, "公司税号不能为空")
                return
            }
            if (companyAddress.isNullOrBlank()) {
                ToastUtils.showShortToast(this, "公司地址不能为空")
                return
            }
            if (companyPhone.isNullOrBlank()) {
                ToastUtils.showShortToast(this, "公司电话不能为空")
                return
            }
            if (companyBankName.isNullOrBlank()) {
                ToastUtils.showShortToast(this, "公司开户行不能为空")
                return
            }
            if (companyBankNumber.isNullOrBlank()) {
                ToastUtils.showShortToast(this, "公司开户行账号不能为空")
                return
            }
            invoiceHeadAddReq = InvoiceHeadAddReq(
                invoiceHeadId = invoiceHeadId,
                companyName = companyName,
                companyAddress = companyAddress,
                telephone = companyPhone,
                uscc = companyUscc,
                bankName = companyBankName,
                bankNo = companyBankNumber,
                headType = headType
            )
        }

        updateNext(invoiceHeadAddReq)
    }

    /**
     * A non-blank id means the header came from the server and is updated; otherwise a new header
     * is added.
     */
    private fun updateNext(invoiceHeadAddReq: InvoiceHeadAddReq) {
        if (invoiceHeadId.isNotBlank()) {
            updateInvoiceHead(invoiceHeadAddReq)
        } else {
            addInvoiceHead(invoiceHeadAddReq)
        }
    }

    private fun deleteInvoiceHead() {
        addDisposable(
            InvoiceRepository.default?.deleteInvoiceHead(invoiceHeadId)?.subscribe({
                showToast("删除成功")
                // The payload is an empty string, so only subscribers registered for this tag
                // react to it. The same tag is posted after delete, update and add.
                EventBus.getDefault().post("", "tag_update_invoice_head_success")
                finish()
            }, {
                showAPIError(it)
            })
        )
    }

    private fun updateInvoiceHead(request: InvoiceHeadAddReq) {
        addDisposable(
            InvoiceRepository.default?.updateInvoiceHead(request)?.subscribe({
                showToast("修改成功")
                EventBus.getDefault().post("", "tag_update_invoice_head_success")
                finish()
            }, {
                showAPIError(it)
            })
        )
    }

    private fun addInvoiceHead(request: InvoiceHeadAddReq) {
        addDisposable(
            InvoiceRepository.default?.addInvoiceHead(request)?.subscribe({
                showToast("提交成功")
                EventBus.getDefault().post("", "tag_update_invoice_head_success")
                finish()
            }, {
                showAPIError(it)
            })
        )

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_edit_invoice_head
    }

    companion object {
        /**
         * Extra key read in getData. Putting a non-blank string under this key opens the screen in
         * edit mode.
         */
        const val INVOICE_HEAD_ID = "invoiceHeadId"
    }
}
