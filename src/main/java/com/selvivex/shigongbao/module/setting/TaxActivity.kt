/*
 * A form screen for a company's tax and invoice details. On load it fetches the saved record from
 * TaxRepository and fills the fields. It then shows the audit state and, when the record is under
 * review, locks the form. Submitting checks every field, then adds a new record or updates the
 * saved one. Deleting removes the record. The invoiceId and invoiceStatus kept from the load
 * decide which call is made and are sent back to the server, so an update or delete only targets a
 * record after getData has filled them.
 */
package com.selvivex.shigongbao.module.setting

import android.os.Handler
import android.text.InputFilter
import android.view.View
import android.view.WindowManager
import android.widget.EditText

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.TaxRepository
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.TaxProtocol
import com.selvivex.shigongbao.utils.FilterUtils

import kotlinx.android.synthetic.main.activity_tax.*

/**
 * Description:税号信息
 */
class TaxActivity : BaseDefaultActivity() {
    // Copied from the loaded record and sent back unchanged on update. It stays 0 if the server
    // returns none.
    private var invoiceStatus: Int = 0
    private var auditStatus=0
    // An empty value means no saved record, so submit adds one. A non-empty value makes submit
    // update and is the id that delete sends. It is only set when the server returns a non-blank
    // id.
    private var invoiceId = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_tax
    }

    override fun initViews() {
        // Each field pairs the FilterUtils filter with a length cap; for example, the company name
        // stops at 25 characters. The taxpayer code and phone fields get no filters here.
        etTaxCompanyName.filters = arrayOf(FilterUtils.getFilter(this), InputFilter.LengthFilter(25))
        etTaxAddress.filters = arrayOf(FilterUtils.getFilter(this), InputFilter.LengthFilter(30))
        etTaxBankType.filters = arrayOf(FilterUtils.getFilter(this), InputFilter.LengthFilter(10))
        etTaxBankAccount.filters = arrayOf(FilterUtils.getFilter(this), InputFilter.LengthFilter(24))

        RxClick.clicks(btnAddTax, object : OnClickListener {
            override fun onClick(v: View) {
                // Values are read when the button is tapped, so any edits made after loading are
                // included. The blank checks happen in submit.
                val companyName = StringUtil.getTxtString(etTaxCompanyName)
                val companyCode = StringUtil.getTxtString(etTaxCompanyCode)
                val companyAddress = StringUtil.getTxtString(etTaxAddress)
                val phoneNumber = StringUtil.getTxtString(etTaxPhone)
                val bankType = StringUtil.getTxtString(etTaxBankType)
                val bankAccount = StringUtil.getTxtString(etTaxBankAccount)
                submit(companyName,companyCode,companyAddress,phoneNumber,bankType,bankAccount)
            }
        })
        RxClick.clicks(btnDeleteTax, object : OnClickListener {
            override fun onClick(v: View) {
                delete()
            }
        })
    }

    // If loading fails, the error is shown and the screen closes. The form is never left open
    // without server data. On success the whole response goes to setTaxData.
    override fun getData() {
        TaxRepository.getDefault()?.get()?.subscribe({
            setTaxData(it)
        }, {
            showAPIError(it)
            finish()
        })
    }

    private fun setTaxData(data: BaseProtocol<TaxProtocol>) {
        // If the response has no data, every field and invoiceId stay empty, so the next submit
        // adds a new record.
        data.data?.let { info ->
            if (!info.invoiceId.isNullOrBlank()) {
                invoiceId = info.invoiceId!!
            }
            if (!info.companyName.isNullOrBlank()) {
                etTaxCompanyName.setText(info.companyName)
                // Places the cursor after the last character of the loaded name.
                etTaxCompanyName.setSelection(info.companyName!!.length)
            }
            if (!info.taxpayerIdNum.isNullOrBlank()) {
                etTaxCompanyCode.setText(info.taxpayerIdNum)
            }
            if (!info.registerAddress.isNullOrBlank()) {
                etTaxAddress.setText(info.registerAddress)
            }
            if (!info.phone.isNullOrBlank()) {
                etTaxPhone.setText(info.phone)
            }
            if (!info.bankName.isNullOrBlank()) {
                etTaxBankType.setText(info.bankName)
            }
            if (!info.bankNo.isNullOrBlank()) {
                etTaxBankAccount.setText(info.bankNo)
            }
            info.invoiceStatus?.let {
                invoiceStatus = it
            }
            info.auditStatus?.let {
                auditStatus=it
                // Status 1 and any unknown value get the same locked view as 0. Only 2 and 3
                // relabel the submit button and show the delete button.
                when (it) {
                    /**
                     *0发票信息审核中，1发票信息提交成功，2发票信息审核通过，3发票信息审核失败
                     */
                    0,1->
                        setCheckingState()
                    2->{
                        tvTaxState.visibility = View.VISIBLE
                        tvTaxState.text = "审核通过"
                        // When approved, the soft keyboard starts hidden and the audit progress
                        // layout is removed.
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                        layoutAuditProgress.visibility = View.GONE
                        tvTaxState.setBackgroundColor(resources.getColor(R.color.color05A7E8))
                        pbTaxState.progress = 100
                        btnAddTax.text = "修改"
                        btnDeleteTax.visibility = View.VISIBLE
                    }
                    3->{
                        tvTaxState.visibility = View.VISIBLE
                        // On failure only the progress drawable and label change. The progress
                        // value keeps whatever the layout set.
                        pbTaxState.progressDrawable = resources.getDrawable(R.drawable.progress_error_horizontal)
                        tvTaxState.text = "审核失败"
                        tvTaxState.setBackgroundColor(resources.getColor(R.color.colorFF4D4D))
                        btnAddTax.text = "修改"
                        btnDeleteTax.visibility = View.VISIBLE
                    }
                    else ->{
                        setCheckingState()
                    }
                }
            }
        }
    }

    // Hides the submit button, sets progress to 67 and makes all six fields non-focusable, so the
    // user cannot edit during review. The delete button is left as it is.
    private fun setCheckingState() {
        tvTaxState.visibility = View.VISIBLE
        tvAuditState.visibility = View.INVISIBLE
        btnAddTax.visibility = View.GONE
        pbTaxState.progress = 67
        val arrays = ArrayList<EditText>()
        arrays.add(etTaxCompanyName)
        arrays.add(etTaxCompanyCode)
        arrays.add(etTaxAddress)
        arrays.add(etTaxPhone)
        arrays.add(etTaxBankType)
        arrays.add(etTaxBankAccount)

        for( editText in arrays) {
            editText.isFocusable = false
        }
    }

    // Fields are checked in screen order, and the first blank one stops submission with its own
    // toast. For example, if both the name and the address are blank, only the name message
    // appears. Whitespace-only text counts as blank.
    private fun submit(companyName: String, companyCode: String, companyAddress: String, phoneNumber: String, bankType: String, bankAccount: String) {
        if (companyName.isBlank()) {
            showToast("请填写单位名称")
            return
        }
        if (companyCode.isBlank()) {
            showToast("请填写纳税人识别码")
            return
        }
        if (companyAddress.isBlank()) {
            showToast("请填写企业注册地址")
            return
        }
        if (phoneNumber.isBlank()) {
            showToast("请填写联系电话")
            return
        }
        if (bankType.isBlank()) {
            showToast("请填写开户行")
            return
        }
        if (bankAccount.isBlank()) {
            showToast("请填写银行账户")
            return
        }
        // A record id from the last load means the record exists on the server, so it is updated
        // instead of added again.
        if (invoiceId.isEmpty()) {
            addTax(companyName, companyCode, companyAddress, phoneNumber, bankType, bankAccount)
        } else {
            updateTax(companyName, companyCode, phoneNumber, companyAddress, bankType, bankAccount)
        }
    }

    private fun updateTax(companyName: String, companyCode: String, phoneNumber: String, companyAddress: String, bankType: String, bankAccount: String) {
        // Sends the invoiceId and invoiceStatus from the last load along with the edited fields.
        // Success takes the same closing path as an add.
        TaxRepository.getDefault()?.update(companyName, companyCode, invoiceId, invoiceStatus, phoneNumber, companyAddress, bankType, bankAccount)
            ?.subscribe({
                onSubmitSuc()
            }, {
                showAPIError(it)
            })
    }

    private fun addTax(companyName: String, companyCode: String, companyAddress: String, phoneNumber: String, bankType: String, bankAccount: String) {
        TaxRepository.getDefault()?.add(companyName, companyCode, companyAddress, phoneNumber, bankType, bankAccount)?.subscribe({
            onSubmitSuc()
        }, {
            showAPIError(it)
        })
    }

    private fun delete() {
        // Deletes the record named by the invoiceId from the last load.
        TaxRepository.getDefault()?.delete(invoiceId)?.subscribe({
            showToast("删除成功")
            // The callback returns false, so it handles no messages itself. Closing is delayed 800
            // ms so the toast is visible before the screen finishes.
            WeakRefHandler(Handler.Callback {
                false
            }).postDelayed(Runnable { finish() }, 800)
        }, {
            showAPIError(it)
        })
    }

    // Shared by both add and update on success. It shows the pending-review toast and then closes
    // the screen after 800 ms.
    private fun onSubmitSuc() {
        showToast("开票信息已提交，请等待审核")
        WeakRefHandler(Handler.Callback {
            false
        }).postDelayed(Runnable { finish() }, 800)
    }
}
