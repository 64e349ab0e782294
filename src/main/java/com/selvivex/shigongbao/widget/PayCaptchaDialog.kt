/*
 * Shows a modal dialog that confirms a payment with an SMS verification code. The companion object
 * holds the countdown timer, the flag that allows requesting a new code, and the typed code, so
 * this state is shared by every dialog it opens. Opening the dialog starts a 60-second countdown.
 * When it ends, the code button can call getPayInfo, which restarts the countdown and replaces the
 * order number. Confirm sends that order number and the entered code to payConfirm. Success closes
 * the dialog and reports "success" to the callback; failure clears the input and keeps the dialog
 * open.
 */
package com.selvivex.shigongbao.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.SizeUtils
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.AutoInputView
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.data.repository.WalletRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.interfaces.OnInputCaptchaCallBack
import com.selvivex.shigongbao.protocol.AliPayProtocol
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.utils.onClick

import io.reactivex.functions.Consumer

/**
 * The constructor is private, so the class is never instantiated and is used only through its
 * companion functions.
 */
class PayCaptchaDialog private constructor() {

    companion object {

        private var timer: CountDownTimer? = null  // 验证码倒计时
        /**
         * False while a countdown runs and set true only in onFinish; clicks on the code button do
         * nothing while it is false.
         */
        private var isCanGetCaptcha = false
        /**
         * Empty until the input view reports a completed entry; confirm refuses to submit while it
         * is empty.
         */
        private var captcha = ""


        /**
         * 交易确认弹窗
         */
        fun showTradeCaptcha(
            context: Context, payId : String, payType : Int, orderType : Int, amount: String, phone: String, payMethodName: String,
            bankIcon: Int, methodId: String, bizOrderNo: String, tradeNo: String,
            callBack: OnInputCaptchaCallBack?
        ) {

            // A local copy of the parameter that the click lambdas capture, so a re-requested code
            // can swap in the new order number that confirm later sends.
            var bizOrderNo = bizOrderNo

            // phone needs at least 7 characters or substring throws, e.g. "13812345678" shows as
            // "138****5678".
            var phoneNumber = phone.substring(0,3)
            var phoneEnd = phone.substring(7,phone.length)
            var  resultPhone = "已向你${phoneNumber}****${phoneEnd}的手机号"

            val dialog = AlertDialog.Builder(context).create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            // The content view and window attributes are applied after show(), so the inflated
            // layout replaces the dialog's built-in content.
            dialog.show()

            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.dialog_recharge_captcha, null)
            dialog.window?.setContentView(view)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))//避免dialog不充满
            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM) //允许弹出软键盘
            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                val lp = dialog.window?.attributes
                // Fixed width of 300dp converted to pixels; the height wraps the content.
                lp?.width = SizeUtils.dp2px(300f)
                lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialogWindow.attributes = lp
            }

            val autoInputView = view.findViewById<AutoInputView>(R.id.pwdInputFiled)
            val tvMethod = view.findViewById<TextView>(R.id.tvMethod)
            val tvMobile = view.findViewById<TextView>(R.id.tvMobile)
            val captchaButton = view.findViewById<TextView>(R.id.btnGetCaptcha)
            val confirmButton = view.findViewById<Button>(R.id.btnConfirm)
            val layoutClose = view.findViewById<ImageView>(R.id.layoutCloseTradePwd)
            val tvAmount = view.findViewById<TextView>(R.id.tvAmount)
            val tvTradeAmount = view.findViewById<TextView>(R.id.tvTradeAmount)
            val cancelButton = view.findViewById<Button>(R.id.btn_cancel)
            val ivBank = view.findViewById<ImageView>(R.id.iv_bank)

            cancelButton.onClick { dialog.dismiss() }

            // Starting the countdown here keeps isCanGetCaptcha false for the first 60 seconds
            // after the dialog opens.
            initTimer(captchaButton)
            if (!TextUtils.isEmpty(payMethodName)) {
                tvMethod.text = payMethodName
                // -1 means no icon is supplied, so the layout's default image stays.
                if (bankIcon != -1){
                    ivBank.setImageResource(bankIcon)
                }

            }

            tvMobile.text = Html.fromHtml(resultPhone.replace("mobile", StringUtil.formatMobileNumber(phone)))

            tvTradeAmount.text = "￥"+NumberUtils.formatDecimal(amount.toDouble(),2)

            autoInputView.requestFocus()

            // A new dialog starts with no code, not one typed into an earlier dialog.
            captcha = ""
            // captcha changes only when the whole code has been entered, so a partial entry leaves
            // it empty.
            autoInputView.setInputListener(object : AutoInputView.InputListener {
                override fun onInputCompleted(s: String) {
                    captcha = s
                }
            })

            RxClick.clicks(captchaButton, OnClickListener {
                if (isCanGetCaptcha) {
                    // If either repository's default is null, the safe calls skip the request and
                    // the click does nothing.
                    OrderRepository.default?.getPayInfo(payId, payType, orderType, methodId)
                        ?.subscribe(Consumer<BaseProtocol<AliPayProtocol>> {
                            initTimer(captchaButton)
                            bizOrderNo = it.data.bizOrderNo
                        }, Consumer<Throwable> {
                            // context must be an Activity here, or the cast throws.
                            showAPIError(context as Activity,it)
                        })
                }
            })

            RxClick.clicks(layoutClose, OnClickListener {
                dialog.dismiss()
                // The countdown is cancelled, but the shared reference is kept.
                if (timer != null) {
                    timer!!.cancel()
                }

            })

            RxClick.clicks(confirmButton, OnClickListener {
                if (TextUtils.isEmpty(captcha)) {
                    ToastUtils.showShortToast(context, "请输入验证码")
                } else {

                    // Sends the latest bizOrderNo, which may have been replaced by a code
                    // re-request.
                    WalletRepository.default?.payConfirm(bizOrderNo, captcha, tradeNo, 4)
                        ?.subscribe({
                            autoInputView.setText("")
                            dialog.dismiss()
                            callBack?.onCallBack("success")
                            if (timer != null) {
                                timer!!.cancel()
                                // Cleared after cancelling so later null checks find no timer to
                                // cancel.
                                timer = null
                            }
                        }, {
                            showAPIError(context as Activity,it)
                            // After a failure, both the field and the stored code are cleared, so
                            // the next confirm needs a freshly entered code.
                            autoInputView.setText("")
                            captcha = ""
                        })
                }
            })
        }

        /**
         * 验证码倒计时
         */
        private fun initTimer(button: TextView) {
            // Reset before the new timer starts so clicks during the countdown are ignored.
            isCanGetCaptcha = false
            // 60000 ms total with a tick every 1000 ms. Integer division truncates, so 59400 ms
            // remaining shows "59s".
            timer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    button.text = "${millisUntilFinished / 1000}s"
                }

                override fun onFinish() {
                    isCanGetCaptcha = true
                    button.text = "重新获取"
                }
            }
            timer?.start()
        }

    }
}
