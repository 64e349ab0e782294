/*
 * Shows a modal dialog that collects an SMS captcha and submits a bank card binding through
 * WalletRepository. showCaptchaDialog builds the dialog, starts a 60-second resend countdown
 * through initTimer, records the code typed into the input view, and on confirm sends that code
 * with the card details. The companion fields hold the resend flag, the countdown and the captcha,
 * so every dialog shown from here shares them.
 */
package com.selvivex.shigongbao.widget

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.GsonUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.AutoInputView
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.data.repository.WalletRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.interfaces.OnInputCaptchaCallBack
import com.selvivex.shigongbao.protocol.BindCardCaptchaProtocol

/**
 *desc   : 绑定bankCard 获取验证码 弹窗
 */
class BindCardCaptchaDialog private constructor() {
    companion object {

        /**
         * Set false when a countdown starts and true when it finishes; the resend button does
         * nothing while it is false.
         */
        private var isCanGetCaptcha = false
        /**
         * The running countdown; initTimer replaces it on each send, and it is cancelled on close
         * and on a successful binding.
         */
        private var timer: CountDownTimer? = null
        /**
         * Last completed code from the input view; confirm refuses to submit while it is empty.
         */
        private var captcha = ""

        fun showCaptchaDialog(context: Context,
                              name: String, bankName:String, bankNumber:String, cardType:Int, tranceNum:String, mobile:String, idNumber:String,validate:String, cvv2:String, tradePasswordCallBack: OnInputCaptchaCallBack?){
            // Mutable copies of the caller's values, because a successful resend replaces them
            // with the card type and trance number from its response before confirm uses them.
            var currentTranceNumber = tranceNum
            var currentCardType = cardType
            val builder = AlertDialog.Builder(context)
            val dialog = builder.create()
            // Neither outside touches nor back close it; only the close view or a successful
            // binding calls dismiss.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            // show() comes before setting the window content so the inflated layout replaces the
            // one AlertDialog installs when it is shown.
            dialog.show()
            val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_bind_bank_card_captcha,null)
            dialog.window?.setContentView(contentView)
            // 允许弹窗内弹出软键盘
            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

            val pwdInputView : AutoInputView = contentView.findViewById(R.id.pwdInputFiled)
            val tvMobile : TextView = contentView.findViewById(R.id.tvMobile)
            val btnGetCaptcha : Button = contentView.findViewById(R.id.btnGetCaptcha)
            val btnConfirm : Button = contentView.findViewById(R.id.btnConfirm)
            val layoutClose : FrameLayout = contentView.findViewById(R.id.layoutCloseTradePwd)

            val mobileStr = StringUtil.formatMobileNumber(mobile)
            // The literal word mobile in the markup is a placeholder that is replaced by the
            // formatted number, which is shown in its own color between the two grey phrases.
            tvMobile.text = Html.fromHtml("<font color=#777777>已向你</font><font color=#05A7E8>mobile</font><font color=#777777>的手机号</font>".replace("mobile",mobileStr))

            // 发送验证码倒计时
            initTimer(btnGetCaptcha)

            // Focuses the input so the soft keyboard, allowed by the cleared flag above, can open
            // for it.
            pwdInputView.requestFocus()
            pwdInputView.setInputListener(object : AutoInputView.InputListener{
                // Fires only once the full code has been entered, so partial input never reaches
                // captcha.
                override fun onInputCompleted(_captcha: String) {
                    captcha = _captcha
                }
            })

            // 取消输入验证码
            RxClick.clicks(layoutClose,object : OnClickListener {
                override fun onClick(v:View) {
                    dialog.dismiss()
                    // Stops the countdown; onFinish does not run after cancel, so the resend flag
                    // stays false.
                    if (timer != null) {
                        timer?.cancel()
                    }
                }
            })

            // 重新获取验证码
            RxClick.clicks(btnGetCaptcha,object : OnClickListener {
                override fun onClick(v:View) {
                    // Clicks during the countdown are ignored; after it ends, a click resends with
                    // spaces stripped from the card number, e.g. "1234 5678" becomes "12345678".
                    if (isCanGetCaptcha) {
                        WalletRepository.getDefault()?.sendBindCardCaptcha(bankNumber.replace(" ",""),name, mobile, idNumber, cvv2, validate)
                                ?.subscribe({
                                    // The countdown restarts only after a successful send; on
                                    // failure the flag stays true so the user can retry at once.
                                    initTimer(btnGetCaptcha)
                                    // The response data is parsed into BindCardCaptchaProtocol,
                                    // and its card type and trance number replace the values
                                    // confirm will submit.
                                    val model = GsonUtils.parseJsonWithGson(it.data,BindCardCaptchaProtocol::class.java)
                                    currentCardType = model.cardType.toInt()
                                    currentTranceNumber = model.tranceNum
                                },{
                                    // context must be an Activity here, or the cast throws.
                                    showAPIError(context as Activity,it)
                                })
                    }
                }
            })

            // 确定按钮
            RxClick.clicks(btnConfirm,object : OnClickListener {
                override fun onClick(v:View) {
                    if (captcha.isEmpty()) {
                        ToastUtils.showShortToast(context,"请输入验证码")
                        return
                    }

                    // Submits the card type and trance number from the latest successful resend,
                    // or the caller's values if there was none.
                    WalletRepository.getDefault()?.bindBankCard(currentCardType,
                            bankNumber.replace(" ",""),bankName,idNumber,currentTranceNumber,captcha,mobile,validate,cvv2)
                            ?.subscribe({
                                // On success the input is cleared, the dialog closed, the caller
                                // told "success", and the countdown stopped and released.
                                pwdInputView.setText("")
                                dialog.dismiss()
                                tradePasswordCallBack?.onCallBack("success")
                                if (timer != null) {
                                    timer?.cancel()
                                    timer = null
                                }
                            },{
                                // On failure the input is cleared and the dialog stays open for
                                // another attempt.
                                pwdInputView.setText("")
                                showAPIError(context as Activity,it)
                            })
                }
            })
        }

        /**
         * Used for the first countdown and after each resend: it disables resend, replaces timer
         * with a new countdown and starts it.
         */
        private fun initTimer(button: Button){
            isCanGetCaptcha = false
            // 60000 ms in total with 1000 ms ticks; the button shows whole seconds left, e.g.
            // 59400 ms displays "59".
            timer = object : CountDownTimer(60*1000,1000){
                override fun onFinish() {
                    isCanGetCaptcha = true
                    button.text = "重新获取"
                }

                override fun onTick(millisUntilFinished: Long) {
                    button.text = "${(millisUntilFinished / 1000)}"
                }
            }

            timer?.start()
        }
    }
}
