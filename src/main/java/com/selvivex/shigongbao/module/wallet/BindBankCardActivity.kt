/*
 * Collects a cardholder's name, card number, bank-reserved mobile and ID number, plus expiry and
 * CVV2 for credit cards, then requests a binding captcha and opens a dialog that finishes the
 * binding. When the card-number field loses focus, a card-type lookup sets the shared isCreditCard
 * flag. That flag shows or hides the credit-card fields and is read later by the submit click.
 * Submit checks the fields in order and then calls sendBindCaptcha. A successful dialog posts a
 * "bindBankCardSuc" event and closes the screen after 800 ms.
 */
package com.selvivex.shigongbao.module.wallet

import android.os.Handler
import android.os.Message
import android.text.InputFilter
import android.view.View

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.shigongbao.utils.FilterUtils
import com.selvivex.library.utils.GsonUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.printAPIError
import com.selvivex.shigongbao.data.repository.WalletRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.interfaces.OnInputCaptchaCallBack
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.BindCardCaptchaProtocol
import com.selvivex.shigongbao.protocol.CardTypeProtocol
import com.selvivex.shigongbao.utils.disableIfNoInput
import com.selvivex.shigongbao.widget.BindCardCaptchaDialog

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_add_bank.*

import org.simple.eventbus.EventBus

class BindBankCardActivity : BaseDefaultActivity() {

    /**
     * Starts false and is also reset to false when the lookup fails, so expiry and CVV2 are
     * required only after a lookup returns a card type other than 1.
     */
    private var isCreditCard = false

    override fun getLayoutResID(): Int {
        return R.layout.activity_add_bank
    }

    override fun initViews() {
        EventBus.getDefault().register(this)
        // Only these four fields enable the button, so the optional credit-card fields must be
        // checked inside the click handler.
        btnAddBank.disableIfNoInput(etBankNumber, etName, etIdNumber, etBankMobile)

        // The name field keeps at most 10 characters, after FilterUtils' filter has been applied
        // to the input.
        etName.filters = arrayOf(FilterUtils.getFilter(this), InputFilter.LengthFilter(10))

        RxClick.clicks(btnAddBank, object : OnClickListener {
            override fun onClick(v: View) {
                val name = StringUtil.getTxtString(etName)
                val bankNumber = StringUtil.getTxtString(etBankNumber)
                val mobile = StringUtil.getTxtString(etBankMobile)
                val idNumber = StringUtil.getTxtString(etIdNumber)
                val cardValid = StringUtil.getTxtString(etCardValid)
                val cvv2 = StringUtil.getTxtString(etCvv2)

                // The checks run in a fixed order and stop at the first blank field. For example,
                // if both name and mobile are empty, only the name toast appears.
                if (name.isNullOrBlank()) {
                    showToast("请输入持卡人姓名")
                    return
                }
                if (bankNumber.isNullOrBlank()) {
                    showToast("请输入银行卡号")
                    return
                }
                if (mobile.isNullOrBlank()) {
                    showToast("请输入银行预留手机号")
                    return
                }
                if (idNumber.isNullOrBlank()) {
                    showToast("请输入持卡人身份证号")
                    return
                }
                // For non-credit cards these checks are skipped, and whatever is in the expiry and
                // CVV2 fields, even empty strings, is still passed on.
                if (isCreditCard) {
                    if (cardValid.isNullOrBlank()) {
                        showToast("请输入信用卡有效期")
                        return
                    }
                    if (cvv2.isNullOrBlank()) {
                        showToast("请输入卡片背面签名栏末尾的三位数字")
                        return
                    }
                }
                sendBindCaptcha(name, bankNumber, mobile, idNumber, cardValid, cvv2)
            }
        })

        etBankNumber.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    var bankCardNo: String = StringUtil.getTxtString(etBankNumber)
                    if (!bankCardNo.isBlank()) {
                        // Spaces are removed before the length test, so "6222 0000 0000 0000"
                        // counts as 16 characters and triggers the lookup. Input of 15 characters
                        // or fewer leaves the previous isCreditCard value in place.
                        bankCardNo = bankCardNo.replace(" ", "")
                    }
                    if (bankCardNo.length > 15) {
                        WalletRepository.getDefault()
                                ?.getCardType(bankCardNo)
                                ?.subscribe(object : Consumer<BaseProtocol<CardTypeProtocol>> {
                            override fun accept(protocol: BaseProtocol<CardTypeProtocol>) {
                                val data = protocol.data
                                // A null data payload or a cardType of 1 both count as not a
                                // credit card.
                                isCreditCard = data != null && data.cardType != 1
                                layoutCreditCard.visibility = if (isCreditCard) View.VISIBLE else View.GONE
                                if (isCreditCard) {
                                    showToast("正在添加信用卡")
                                }
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(e: Throwable) {
                                // The error goes to printAPIError rather than the showAPIError
                                // used on submit, and only the flag is reset here.
                                isCreditCard = false
                                printAPIError(this@BindBankCardActivity, e)
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Nothing is loaded up front; every request is triggered by user input on this screen.
     */
    override fun getData() {

    }

    private fun sendBindCaptcha(name: String,
                                bankNumber: String,
                                mobile: String,
                                idNumber: String,
                                cardValid: String,
                                cvv2: String) {
        // The request receives the card number with spaces removed, while the dialog below
        // receives the number exactly as typed.
        val disposable = WalletRepository.getDefault()
                ?.sendBindCardCaptcha(bankNumber.replace(" ", ""),
                        name,
                        mobile,
                        idNumber,
                        cvv2,
                        cardValid)
                ?.subscribe(object : Consumer<BaseProtocol<String>> {
                    override fun accept(protocol: BaseProtocol<String>) {
                        // The response data is a JSON string, and Gson parses it into the bank
                        // name, card type and transaction number needed by the dialog.
                        val captchaProtocol: BindCardCaptchaProtocol = GsonUtils.parseJsonWithGson(protocol.data, BindCardCaptchaProtocol::class.java)
                        BindCardCaptchaDialog.showCaptchaDialog(this@BindBankCardActivity,
                                name,
                                captchaProtocol.bankName,
                                bankNumber,
                                captchaProtocol.cardType.toInt(),
                                captchaProtocol.tranceNum,
                                mobile,
                                idNumber,
                                cardValid,
                                cvv2,
                        object: OnInputCaptchaCallBack {
                            override fun onCallBack(str: Array<String?>) {
                                // Binding counts as successful only when the first callback
                                // element is non-blank; null or blank leaves the screen open.
                                if (!str[0].isNullOrBlank()) {
                                    showToast("银行卡已绑定")
                                    // An empty-string payload is posted under the tag
                                    // "bindBankCardSuc", so subscribers registered for that tag
                                    // are notified.
                                    EventBus.getDefault().post("", "bindBankCardSuc")
                                    // The handler's callback does nothing and returns false; the
                                    // handler exists only to post the delayed finish, which keeps
                                    // the screen up 800 ms after the toast.
                                    WeakRefHandler(object: Handler.Callback {
                                        override fun handleMessage(msg: Message): Boolean {
                                            return false
                                        }
                                    }).postDelayed(object: Runnable {
                                        override fun run() {
                                            finish()
                                        }
                                    }, 800)
                                }
                            }
                        })
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        showAPIError(this@BindBankCardActivity, e)
                    }
                })
        // This registers the subscription with the base activity. The value is null when
        // WalletRepository.getDefault() returns null.
        addDisposable(disposable)
    }
}
