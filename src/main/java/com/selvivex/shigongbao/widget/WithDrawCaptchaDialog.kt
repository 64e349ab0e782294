/*
 * Shows a modal withdrawal check that collects an SMS code and confirms the payment.
 * showTradeCaptcha builds the dialog, fills in the bank, masked mobile and amount, and calls
 * initTimer to start a 60-second countdown that blocks resending until it ends. A resend calls
 * withDraw again and swaps in the new order and trade numbers; confirm passes those numbers and
 * the typed code to payConfirm. The resend flag, the timer and the typed code sit in the companion
 * object, so every dialog shares them, and showTradeCaptcha does not reset the stored code.
 */
package com.selvivex.shigongbao.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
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
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.WithDrawProtocol
import com.selvivex.shigongbao.utils.onClick
import io.reactivex.functions.Consumer

// 提现
class WithDrawCaptchaDialog private constructor() {
    companion object {

        /**
         * Set false by each initTimer call and true only in onFinish, so resend works only after a
         * countdown has fully run out.
         */
        internal var isCanGetCaptcha = false

        /**
         * Holds the current countdown so close, cancel and a successful confirm can stop it.
         */
        internal var timer: CountDownTimer? = null

        /**
         * Latest text from the code input listener; confirm refuses to send while it is empty.
         */
        internal var captcha: String = ""

        @SuppressLint("SetTextI18n")
        fun showTradeCaptcha(
            context: Context,
            bankInfo: String,
            bankIcon: Int,
            bankId: String,
            mobile: String,
            amount: String,
            bizOrderNo: String,
            tradeNo: String,
            serviceFree: Double,
            onCallBack: OnInputCaptchaCallBack?
        ) {
            // Mutable copies so a successful resend can replace the order and trade numbers that
            // the confirm handler reads later.
            var mBizOrderNo = bizOrderNo
            var mTradeNo = tradeNo
            // Needs a mobile of at least 7 characters or substring throws; for example
            // "13812345678" becomes "138****5678".
            val firstStart = mobile.substring(0, 3)  //起始位置到截取位置
            val endStart = mobile.substring(7, mobile.length) //开始位置到结尾
            val message = "已向你" + firstStart + "****" + endStart + "的手机号"

            val dialog = AlertDialog.Builder(context).create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.dialog_withdraw_captcha, null)
            dialog.window?.setContentView(view)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the code field inside
            // the AlertDialog.
            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            dialog.window?.apply {

                val wl = dialog.window?.attributes
                // Fixed 300dp width, converted to pixels; the height wraps the content.
                wl?.width = SizeUtils.dp2px(300f)
                wl?.height = WindowManager.LayoutParams.WRAP_CONTENT
                attributes = wl

            }

            val pwdInputFiled = view.findViewById<AutoInputView>(R.id.pwdInputFiled)
            val tvMethod = view.findViewById<TextView>(R.id.tvMethod)
            val ivBank = view.findViewById<ImageView>(R.id.iv_bank)
            val tvMobile = view.findViewById<TextView>(R.id.tvMobile)
            val tvTradeType = view.findViewById<TextView>(R.id.tvTradeType)
            val btnGetCaptcha = view.findViewById<TextView>(R.id.btnGetCaptcha)
            val btnConfirm = view.findViewById<Button>(R.id.btnConfirm)
            val btnCancel = view.findViewById<Button>(R.id.btn_cancel)
            val layoutCloseTradePwd = view.findViewById<ImageView>(R.id.layoutCloseTradePwd)
            val tvTradeAmount = view.findViewById<TextView>(R.id.tvTradeAmount)
            if (!TextUtils.isEmpty(bankInfo)) {
                tvMethod.text = bankInfo
                ivBank.setImageResource(bankIcon)
            }
            val phoneStr = message.replace("mobile", StringUtil.formatMobileNumber(mobile))
            tvMobile.text = Html.fromHtml(phoneStr)
            tvTradeAmount.text = "￥" + NumberUtils.formatDecimal(amount.toDouble(), 2)

            pwdInputFiled.requestFocus()
            pwdInputFiled.setInputListener {
                captcha = it
            }
            // The countdown starts as soon as the dialog opens, so resend stays blocked for the
            // first 60 seconds.
            initTimer(btnGetCaptcha)
            RxClick.clicks(layoutCloseTradePwd, object : OnClickListener {
                override fun onClick(view: View?) {
                    dialog.dismiss()
                    timer?.cancel()
                }
            })
            RxClick.clicks(btnGetCaptcha, object : OnClickListener {
                override fun onClick(view: View?) {
                    // Taps while the countdown runs are ignored.
                    if (isCanGetCaptcha) {
                        WalletRepository.getDefault()?.withDraw(
                            amount.toDouble(),
                            bankId
                        )?.subscribe(object : Consumer<BaseProtocol<WithDrawProtocol>> {
                            override fun accept(t: BaseProtocol<WithDrawProtocol>) {
                                // A resend starts a fresh withdrawal; a null or blank tradeNo is
                                // stored as "" for payConfirm.
                                mBizOrderNo = t.data.bizOrderNo
                                mTradeNo = if (t.data.tradeNo == null || t.data.tradeNo.isBlank()) {
                                    ""
                                } else {
                                    t.data.tradeNo
                                }
                                // The countdown restarts only on success; after an error the flag
                                // stays true, so the user can tap again at once.
                                initTimer(btnGetCaptcha)
                            }

                        }, object : Consumer<Throwable> {
                            override fun accept(t: Throwable) {
                                // Assumes the dialog was opened with an Activity context; any
                                // other context makes this cast throw.
                                showAPIError(context as Activity, t)
                            }

                        })
                    }
                }
            })

            btnCancel.onClick {
                dialog.dismiss()
                timer?.cancel()
            }
            RxClick.clicks(btnConfirm, object : OnClickListener {
                override fun onClick(view: View?) {

                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtils.showShortToast(context, "请输入验证码")
                        return
                    }
                    // Sends the order and trade numbers from the latest successful withDraw, or
                    // the ones passed in if no resend happened, with the code last typed.
                    WalletRepository.getDefault()?.payConfirm(
                        mBizOrderNo, captcha, mTradeNo, 3
                    )?.subscribe(object : Consumer<BaseProtocol<Any>> {
                        override fun accept(t: BaseProtocol<Any>) {
                            // On success the input is cleared, the dialog closes, the caller gets
                            // "success" and the countdown stops.
                            pwdInputFiled.setText("")
                            dialog.dismiss()
                            onCallBack?.onCallBack("success")

                            if (timer != null) {
                                timer?.cancel()
                                // Clearing the shared reference keeps the finished dialog's timer
                                // from being cancelled again later.
                                timer = null
                            }

                        }

                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            // On failure the field is cleared but the dialog stays open so the
                            // user can try another code.
                            pwdInputFiled.setText("")
                            showAPIError(context as Activity, t)
                        }

                    })

                }
            })

        }

        @SuppressLint("SetTextI18n")
        private fun initTimer(button: TextView) {
            // 倒计时期间不可重新获取验证码
            isCanGetCaptcha = false
            // Runs 60000 ms and ticks every 1000 ms; with 45,300 ms left the button shows "45s".
            timer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    button.text = (millisUntilFinished / 1000).toString() + "s"
                }

                // Puts the resend label back and reopens the resend path.
                override fun onFinish() {
                    button.text = "重新获取"
                    isCanGetCaptcha = true //可以重新获取验证码

                }

            }
            timer?.start()
        }
    }
}
