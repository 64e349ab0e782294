/*
 * Shows a modal dialog that collects an SMS verification code for a bank-card recharge and
 * confirms the payment through WalletRepository. showTradeCaptcha builds the window and fills in
 * the amount, card and masked phone. It then starts a 60-second countdown through initTimer. The
 * code-request button calls recharge again only after that countdown ends, and a successful reply
 * replaces the order and trade numbers. The confirm button sends the typed code with those numbers
 * to payConfirm and reports "success" to the callback. The countdown flag, timer and code live in
 * the companion object, so every dialog opened from it shares them.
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
import android.view.View
import android.view.Window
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
import com.selvivex.shigongbao.data.repository.WalletRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.interfaces.OnInputCaptchaCallBack
import com.selvivex.shigongbao.utils.onClick

class RechargeCaptchaDialog private constructor() {

    companion object {

        /**
         * Gate for the code-request button: initTimer sets it false when a countdown starts, and
         * only onFinish sets it back to true.
         */
        private var isCanGetCaptcha = false
        /**
         * The running countdown. Each initTimer call replaces it. Cancel and close cancel it, and
         * a successful confirm cancels it and sets it to null.
         */
        private var timer: CountDownTimer? = null
        /**
         * Filled by the input listener and checked on confirm; cleared when a new dialog opens and
         * when a confirm fails.
         */
        private var captcha: String = ""

        fun showTradeCaptcha(
            context: Context,
            amount: String,
            mobile: String,
            bankNumber: String,
            bankIcon: Int,
            bankCardId: String,
            bizOrderNo: String,
            tradeNo: String,
            tradePasswordCallBack: OnInputCaptchaCallBack?
        ) {

            // Mutable local copies, so that a resent code's response can replace the order and
            // trade numbers that confirm later sends.
            var mBizOrderNo = bizOrderNo
            var mTradeNo = tradeNo
            // Keeps the first three characters and everything from index 7 onward, with four
            // asterisks in between. An 11-digit number keeps digits 1–3 and 8–11. substring throws
            // if mobile is shorter than 7 characters.
            val hideMobile = "已向你" + mobile.substring(0, 3) + "****" + mobile.substring(
                7, mobile.length
            ) + "的手机号"
            // Back presses and outside touches cannot dismiss it, so only the cancel, close or
            // successful-confirm paths close it.
            val alertDialog = AlertDialog.Builder(context).create().apply {
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                show()
            }
            val inflater = LayoutInflater.from(context)
            var window: Window?
            var layoutParams: WindowManager.LayoutParams?
            val view = inflater.inflate(R.layout.dialog_recharge_captcha, null).apply {
                alertDialog.setContentView(this)
                window = alertDialog.window
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the code input
                // inside the dialog window.
                window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                window?.run {
                    layoutParams = window?.attributes
                    // Fixed width of 300dp converted to pixels, while the height wraps the
                    // content.
                    layoutParams?.width = SizeUtils.dp2px(300f)
                    layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
                    attributes = layoutParams
                }
            }
            val tradeAmount: TextView = view.findViewById(R.id.tvTradeAmount)
            val consummationInputField: AutoInputView = view.findViewById(R.id.pwdInputFiled)
            val tvMethod: TextView = view.findViewById(R.id.tvMethod)
            val tvMobile: TextView = view.findViewById(R.id.tvMobile)
            val btnGetCaptcha = view.findViewById<TextView>(R.id.btnGetCaptcha)
            val btnConfirm = view.findViewById<Button>(R.id.btnConfirm)
            val btnCanCel: Button = view.findViewById(R.id.btn_cancel)
            val closeTradePwdLayout: ImageView = view.findViewById(R.id.layoutCloseTradePwd)
            val ivBank: ImageView = view.findViewById(R.id.iv_bank)
            btnCanCel.onClick {
                alertDialog.dismiss()
                timer?.cancel()
            }
            //初始化定时器
            initTimer(btnGetCaptcha)
            // The card number and icon are set only when a card number is given, and an icon value
            // of -1 leaves the image unchanged.
            if (!TextUtils.isEmpty(bankNumber)) {
                tvMethod.text = bankNumber
                if (bankIcon != -1) {
                    ivBank.setImageResource(bankIcon)
                }
            }

            val formatMobileNumber: String = StringUtil.formatMobileNumber(mobile)
            tvMobile.text = Html.fromHtml(hideMobile.replace("mobile", formatMobileNumber))
            tradeAmount.text = "￥" + NumberUtils.formatDecimal(amount.toDouble(), 2)
            consummationInputField.requestFocus()
            // Reset here because the field is shared in the companion object, so an earlier
            // dialog's code must not carry over.
            captcha = ""
            consummationInputField.setInputListener { input ->
                captcha = input
            }
            RxClick.clicks(btnGetCaptcha, object : OnClickListener {
                override fun onClick(view: View?) {
                    // Presses during the countdown do nothing. Afterwards recharge is called
                    // again, and the countdown restarts only when it succeeds.
                    if (isCanGetCaptcha) {
                        WalletRepository.default
                            ?.recharge(5, amount.toDouble(), bankCardId)
                            ?.subscribe({
                                initTimer(btnGetCaptcha)
                                mBizOrderNo = it.data.bizOrderNo
                                mTradeNo = it.data.tradeNo
                            }, {
                                (context as Activity).showAPIError(it)
                            })
                    }
                }
            })
            RxClick.clicks(closeTradePwdLayout, object : OnClickListener {
                override fun onClick(view: View?) {
                    alertDialog.dismiss()
                    timer?.cancel()
                }
            })
            RxClick.clicks(btnConfirm, object : OnClickListener {
                override fun onClick(view: View?) {
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtils.showShortToast(context, "请输入验证码")
                        return
                    }
                    // If WalletRepository.default is null, the safe calls skip the request and
                    // nothing is shown or dismissed.
                    WalletRepository.default
                        ?.payConfirm(mBizOrderNo, captcha, mTradeNo, 6)
                        ?.subscribe({
                            // On success the input is cleared, the dialog closes, the callback
                            // receives "success", and the timer is cancelled and released.
                            consummationInputField.setText("")
                            alertDialog.dismiss()
                            tradePasswordCallBack?.onCallBack("success")
                            if (timer != null) {
                                timer?.cancel()
                                timer = null
                            }
                        }, {
                            // On failure the dialog stays open. Both the field and captcha are
                            // emptied, so the empty check blocks confirming again until a code is
                            // retyped.
                            consummationInputField.setText("")
                            captcha = ""
                            (context as Activity).showAPIError(it)
                        })

                }
            })
        }

        private fun initTimer(button: TextView) {
            // A new code may only be requested once this countdown has finished
            isCanGetCaptcha = false
            // 60000 ms total with a 1000 ms tick. onTick shows whole seconds left, so 59500 ms
            // displays "59s".
            timer = object : CountDownTimer(60000, 1000) {
                override fun onFinish() {
                    isCanGetCaptcha = true
                    button.text = "重新获取"
                }

                override fun onTick(millisUntilFinished: Long) {
                    button.text = (millisUntilFinished / 1000).toString() + "s"
                }
            }
            timer?.start()
        }

    }
}
