/*
 * Lets the user bind a mobile number to the wallet and then opens SignActivity. Unless it was
 * started with intent_extra_is_open_wallet set to true, getData calls addMember on entry. Tapping
 * tv_code checks the phone format, requests a captcha and starts a 60-second countdown on that
 * label. Editing the phone field re-enables the label. Submitting binds the mobile using the
 * entered code and the account's user id. After one success, later submits skip the request.
 * onDestroy cancels the timer.
 */
package com.selvivex.shigongbao.module.auth

import android.graphics.Color
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.WalletRepository
import com.selvivex.shigongbao.data.showAPIError as showHttpApiError
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.module.wallet.SignActivity
import com.selvivex.shigongbao.utils.disableIfNoInput
import kotlinx.android.synthetic.main.activity_wallet_auth.*

/**
 * 认证钱包
 */
class WalletAuthActivity : BaseDefaultActivity() {


    // Set only after bindMobile succeeds, so later submits go straight to SignActivity without
    // binding again.
    private var hasOpened = false
    // Kept so that onDestroy can cancel it; it stays null until a captcha request succeeds.
    private var timer: CountDownTimer? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_wallet_auth
    }

    override fun getData() {
        // The default is false, so a missing extra also triggers addMember.
        if (!intent.getBooleanExtra("intent_extra_is_open_wallet", false)) {
            // Success needs no handling; only errors are shown, and the subscription is tracked
            // through addDisposable.
            addDisposable(WalletRepository.getDefault()?.addMember()
                ?.subscribe({
                }, {
                    showHttpApiError(it)
                })
            )
        }

    }

    override fun initViews() {
        disableIfNoInput(btn_submit, et_phone, et_password)
        RxClick.clicks(tv_code, OnClickListener {
            // The label is disabled before validation, so after an invalid number it stays
            // disabled until the phone text changes.
            tv_code.isEnabled = false
            if (RegexUtils.isMobileSimple(StringUtil.getTxtString(et_phone))) {
                tv_phone_error.text = ""
                WalletRepository.getDefault()?.sendCaptcha()
                        ?.subscribe({
                            // The countdown starts only after the captcha request succeeds; on an
                            // error, tv_code stays disabled.
                            initTimer()
                        }, {
                            showHttpApiError(it)
                        })
            } else {
                tv_phone_error.text = "请输入正确格式的手机号"
            }
        })
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any non-empty edit re-enables tv_code, even while a countdown is running.
                if (s != null && s.toString().isNotEmpty()) {
                    tv_code.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        RxClick.clicks(btn_submit, OnClickListener {
            if (hasOpened) {
                start(SignActivity::class.java)
            } else {
                val code = StringUtil.getTxtString(et_password)
                // isNullOrBlank also rejects a code made only of spaces.
                if (code.isNullOrBlank()) {
                    showToast("请输入验证码")
                    return@OnClickListener
                }
                // The user id comes from AccountManager, not from the phone field.
                WalletRepository.getDefault()?.bindMobile(AccountManager.getDefault().getUserId(), code)
                        ?.subscribe({
                            hasOpened = true
                            start(SignActivity::class.java)
                        }, {
                            showHttpApiError(it)
                        })

            }
        })
    }

    private fun initTimer() {
        // Runs for 60000 ms in 1000 ms ticks.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                tv_code.isEnabled = true
                tv_code.text = "重新获取"
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates the time, so 59500 ms shows "59s". Each appended part
                // gets its own foreground color.
                tv_code.text = SpanUtils().append("${millisUntilFinished / 1000}s")
                        .setForegroundColor(Color.parseColor("#1683FF"))
                        .append("后重新获取")
                        .setForegroundColor(Color.parseColor("#999999"))
                        .create()
            }
        }
        timer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks or onFinish calls touching tv_code after the activity is destroyed;
        // this does nothing if no timer was started.
        timer?.cancel()
    }
}
