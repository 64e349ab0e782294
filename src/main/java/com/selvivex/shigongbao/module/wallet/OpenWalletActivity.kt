/*
 * Binds the signed-in account's mobile number through a captcha before moving on to SignActivity.
 * When the screen loads, getData may register a member with WalletRepository. The code button
 * sends a captcha and starts a 60-second countdown. The open button submits the typed captcha with
 * the user id and then starts SignActivity. hasOpened records a successful bind, so later taps
 * skip the request. The timer field is shared by initTimer and onDestroy, which cancels it.
 */
package com.selvivex.shigongbao.module.wallet

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.data.repository.WalletRepository
import com.selvivex.shigongbao.manager.AccountManager

/**
 * 即为绑定手机号
 */
class OpenWalletActivity: BaseDefaultActivity() {

    private var timer : CountDownTimer?= null
    private var hasOpened = false

    override fun getLayoutResID(): Int {
        return R.layout.activity_open_wallet
    }


    override fun initViews() {
        findViewById<TextView>(R.id.tvLoginMobile).text = AccountManager.getDefault().mobile

        RxClick.clicks(findViewById<TextView>(R.id.tvGetCode), object : OnClickListener {
            override fun onClick(view: View) {
                // The button is disabled before the request so repeated taps cannot send several
                // captchas; it is enabled again here on error, or by the timer's onFinish after a
                // successful send.
                findViewById<TextView>(R.id.tvGetCode).isClickable = false
                WalletRepository.getDefault()?.sendCaptcha()?.subscribe({
                    initTimer()
                }, {
                    findViewById<TextView>(R.id.tvGetCode).isClickable = true
                    showAPIError(it)
                }).apply { addDisposable(this) }
            }
        })

        RxClick.clicks(findViewById<Button>(R.id.btnOpenWallet), object : OnClickListener {
            override fun onClick(view: View) {
                // After a successful bind, further taps go straight to SignActivity without
                // sending the captcha again.
                if (hasOpened) {
                    start(SignActivity::class.java)
                } else {
                    val captcha = StringUtil.getTxtString(findViewById<EditText>(R.id.etWalletCode))
                    // Null or blank input stops here with a toast, and no bind request is sent.
                    if (captcha.isNullOrBlank()) {
                        showToast("请输入验证码")
                        return
                    }
                    WalletRepository.getDefault()?.bindMobile(AccountManager.getDefault().userId, captcha)?.subscribe({
                        hasOpened = true
                        start(SignActivity::class.java)
                    }, {
                        showAPIError(it)
                    })
                }
            }

        })
    }

    override fun getData() {
        // 未开通钱包时请求addMember
        if (!intent.getBooleanExtra("intent_extra_is_open_wallet", false)) {
            WalletRepository.getDefault()?.addMember()?.subscribe({
                // 成功不需要处理任何操作
            }, {
                showAPIError(it)
            }).apply { addDisposable(this) }
        }

    }

    fun initTimer() {
        // Ticks every second for 60 seconds; with 42500 ms left the label reads 再次发送(42), because
        // integer division drops the remainder.
        timer = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tvGetCode).text = "再次发送(${millisUntilFinished/1000})"
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.tvGetCode).text = "再次发送"
                findViewById<TextView>(R.id.tvGetCode).setTextColor(resources.getColor(R.color.color05A7E8))
                // The code button becomes clickable again only when the countdown ends.
                findViewById<TextView>(R.id.tvGetCode).isClickable = true
            }

        }
        timer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the pending countdown stops onTick and onFinish from updating views after the
        // activity is destroyed.
        timer?.cancel()
    }

}
