/*
 * Runs a withdrawal form. getData resolves the card whose id came in the launch extras from the
 * fetched bank list and loads the service rate, and every onResume refreshes the withdrawable
 * balance. The user can pick another card through BankCardActivity, whose result arrives in
 * onActivityResult, fill in the full balance, or submit an amount. A submitted amount is checked
 * against `available` and sent through the repository withDraw call; on success a captcha dialog
 * opens, and a non-blank first callback value opens WithDrawSucActivity and closes this screen.
 * The network callbacks write the card fields, `mobile`, `serviceFree` and `available`, and the
 * click handlers read them.
 */
package com.selvivex.shigongbao.module.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.selvivex.library.WebActivity
import com.selvivex.shigongbao.utils.visible
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.WalletRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.interfaces.OnInputCaptchaCallBack
import com.selvivex.shigongbao.utils.MoneyValueFilter
import com.selvivex.shigongbao.widget.WithDrawCaptchaDialog
import io.reactivex.functions.Consumer

class WithDrawActivity : BaseDefaultActivity() {

    /**
     * 默认收款银行卡
     */
    private var defaultBankNumber = ""

    /**
     * 可用提现金额
     */
    private var available = 0.0

    /**
     * 默认收款银行卡id
     */
    var defaultBankId = ""

    /**
     * 手机号
     */
    var mobile = ""
    /**
     * 服务费率
     */
    var serviceFree: Double = 0.0

    companion object {
        /**
         * 选择银行卡页面
         */
        const val REQUEST_BANK_INFO = 99

        /**
         * Puts the card id under the "defaultBankId" key that getData reads back; an id matching
         * no fetched card leaves the bank label unset.
         */
        fun start(context: Activity, defaultBankId: String) {
            val bundle = Bundle()
            bundle.putString("defaultBankId", defaultBankId)
            ActivityUtils.startActivity(context, WithDrawActivity::class.java, bundle)
        }

    }

    override fun getLayoutResID() = R.layout.activity_with_draw

    override fun initViews() {
        //金额输入过滤
        val  amountInput:EditText = findViewById(R.id.etWithDrawAmt)
        // Assigning the array replaces any filters the field had from its layout.
        amountInput.filters = arrayOf<InputFilter>(MoneyValueFilter())
        RxClick.clicks(findViewById(R.id.tvWithDrawBankName), object :OnClickListener{
            override fun onClick(v: View) {
                val intent = Intent(this@WithDrawActivity, BankCardActivity::class.java)
                // The picked card comes back through onActivityResult under REQUEST_BANK_INFO.
                startActivityForResult(intent, REQUEST_BANK_INFO)
            }
        })
        RxClick.clicks(findViewById(R.id.tvWithDrawAll), object :OnClickListener{
            override fun onClick(v: View) {
                // `available` is 0.0 before the first successful fetch, or when the server
                // returned zero, null or a negative value, since getCanDrawAmount clamps those.
                if (available == 0.0){
                    showToast("可提现金额不足")
                    return
                }
                findViewById<EditText>(R.id.etWithDrawAmt).setText(NumberUtils.formatDecimal(available, 2))
                // The formatted text is read back so the caret can be placed after its last
                // character.
                val amount = StringUtil.getTxtString(findViewById(R.id.etWithDrawAmt))
                if (!amount.isNullOrBlank()) {
                    findViewById<EditText>(R.id.etWithDrawAmt).setSelection(amount.length)
                }
            }
        })
        RxClick.clicks(findViewById(R.id.btnWithDraw), object :OnClickListener{
            override fun onClick(v: View) {
                // Commas are stripped before parsing, so "1,000.50" is read as 1000.5.
                val amount = StringUtil.getTxtString(findViewById(R.id.etWithDrawAmt)).replace(",", "")

                if (TextUtils.isEmpty(amount)) {
                    showToast("请输入提现金额")
                    return
                }
                // 提现金额不能为0
                if (amount.toDouble() == 0.0) {
                    showToast("提现金额不能为0")
                    return
                }
                // 可用余额为0，输入金额大于可用余额
                if (available == 0.0 || amount.toDouble() > available) {
                    showToast("可提现金额不足")
                    return
                }
                // 手续费不足
                if (available < serviceFree) {
                    showToast("可提现金额不足")
                    return
                }
                // The raw string is passed on, so the same text later reaches the success screen.
                withDraw(amount)
            }
        })

        RxClick.clicks(findViewById(R.id.tvWithDrawRule), object :OnClickListener{
            override fun onClick(v: View) {
                WebActivity.start(this@WithDrawActivity, "https://www.app.example:8090/others/withdrawalRules", "提现规则")
            }
        })

    }
    override fun getData() {
        // A missing extra becomes an empty id.
        defaultBankId = intent.getStringExtra("defaultBankId") ?: ""
        // 拉取银行卡信息
        WalletRepository.getDefault()?.bankList?.subscribe(Consumer {
            if (it.data == null)
                return@Consumer
            if (null != it.data.bankCardVOList && !it.data.bankCardVOList.isEmpty()) {
                var bankName = ""
                // Every card is scanned, so if several share the id, the last one's fields win.
                for (item in it.data.bankCardVOList) {
                    if (defaultBankId == item.bankCardId) {
                        bankName = item.bankName
                        defaultBankNumber = item.bankCardNo
                        mobile = item.phone
                        defaultBankId = item.bankCardId
                    }
                }
                // Runs even when no card matched; an empty bankName makes setBankInfo leave the
                // views as they were.
                setBankInfo(bankName, defaultBankNumber)

            }
        }, Consumer { throwable ->
            showAPIError(this@WithDrawActivity, throwable)
        })
        // 获取基本配置信息（提现费率）
        WalletRepository.getDefault()?.serviceFree?.subscribe(Consumer {
            if (it.data != null) {
                // Left at 0.0 when the response carries no data.
                serviceFree = it.data.rate
            }
        },Consumer { throwable ->
            showAPIError(this@WithDrawActivity, throwable)
        } )
    }

    override fun onResume() {
        super.onResume()
        // Fetching here refreshes the balance each time the screen returns to the front, such as
        // after the card picker or the rules page.
        getCanDrawAmount()
    }

    /**
     * 获取可提现金额
     */
    private fun getCanDrawAmount(){
        WalletRepository.getDefault()?.allCanDraw?.subscribe(Consumer {
            // Null or negative balances become 0.0, which both click handlers treat as nothing to
            // withdraw.
            available = if (it.data == null || it.data < 0) 0.0 else it.data
            findViewById<TextView>(R.id.tvAvailable).text = "可提现金额：" + NumberUtils.formatDecimal(available, 2) + "元"
        },Consumer {throwable->
            findViewById<TextView>(R.id.tvAvailable).text = "可提现金额：" + "0.00" + "元"
            // Only the label is reset; `available` keeps its previous value.
            showAPIError(this@WithDrawActivity, throwable)
        } )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or absent data leaves the current card unchanged.
        if (requestCode == REQUEST_BANK_INFO && resultCode == RESULT_OK && data != null) {
            val bankName = data.getStringExtra(BankCardActivity.BANK_NAME) ?: ""
            defaultBankNumber = data.getStringExtra(BankCardActivity.BANK_CARD_NUMBER) ?: ""
            defaultBankId = data.getStringExtra(BankCardActivity.BANK_CARD_ID) ?: ""
            mobile = data.getStringExtra(BankCardActivity.PHONE) ?: ""
            setBankInfo(bankName, defaultBankNumber)
        }
    }

    /**
     * 提现申请
     */
    private fun withDraw(amount: String){
        WalletRepository.getDefault()?.withDraw(amount.toDouble(), defaultBankId)?.subscribe(Consumer {
            val bankName = StringUtil.getTxtString(findViewById(R.id.tvWithDrawBankName))
            // bizOrderNo is passed as returned, while a null or blank tradeNo becomes an empty
            // string.
            WithDrawCaptchaDialog.showTradeCaptcha(this@WithDrawActivity,
                    bankName,
                    getBankIcon(bankName),
                    defaultBankId,
                    mobile,
                    amount,
                    it.data.bizOrderNo,
                    if (null == it.data.tradeNo || it.data.tradeNo.isBlank()) "" else it.data.tradeNo,
                    serviceFree,
            object : OnInputCaptchaCallBack {
                override fun onCallBack(args: Array<String>) {
                    // Only a non-blank first element counts as success; otherwise nothing happens
                    // and this form stays open.
                    if (!args[0].isNullOrBlank()) {
                        WithDrawSucActivity.start(
                            this@WithDrawActivity,
                            amount,
                            StringUtil.getTxtString(findViewById(R.id.tvWithDrawBankName)),
                            serviceFree
                        )
                        // Finishing removes the form, so it is not shown again after the success
                        // page.
                        finish()
                    }
                }
            })
        },Consumer { throwable ->
            showAPIError(this@WithDrawActivity, throwable)
        } )
       }

    private fun setBankInfo(bankName: String, bankNumber: String) {
        if (!TextUtils.isEmpty(bankName)){
            // Shows the name with the card number's last four characters, e.g. "Example Bank" and
            // "6222001234" give "Example Bank(1234)".
            findViewById<TextView>(R.id.tvWithDrawBankName).text = bankName + "("+ bankNumber.substring(bankNumber.length - 4,bankNumber.length)+ ")"
            // Declared nullable, so a layout without this image view is tolerated.
            val ivBankType:ImageView? = findViewById(R.id.ivBankType)
            ivBankType?.setImageResource(getBankIcon(bankName))
            val  tips:TextView = findViewById(R.id.tv_withdraw_tips)
            tips.visible()
        }
    }
}
