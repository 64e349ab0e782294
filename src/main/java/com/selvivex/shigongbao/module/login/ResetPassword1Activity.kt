/*
 * Password reset step one: the user enters a phone number, requests an SMS code and submits it.
 * tv_code sends the code through sendRegisterSMS, and a successful send starts a 60-second
 * countdown. The timer field is shared with the phone watcher, which keeps tv_code disabled while
 * a countdown runs. Submitting calls check with the same type value 2 and, on success, opens
 * ResetPassword2Activity with the phone and code. The screen closes when a "resetPasswordSuc"
 * event arrives.
 */
package com.selvivex.shigongbao.module.login

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.utils.disableIfNoInput
import com.selvivex.shigongbao.utils.onClick

import kotlinx.android.synthetic.main.activity_reset_password_1.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 忘记密码页面-获取验证码
 */
class ResetPassword1Activity : BaseDefaultActivity() {

    /**
     * Non-null only while a countdown is running; onFinish sets it back to null.
     */
    private var timer: CountDownTimer? = null

    override fun getLayoutResID() = R.layout.activity_reset_password_1

    override fun initViews() {
        RxClick.clicks(tv_code,object : OnClickListener {
            override fun onClick(v: View) {
                // Spaces are removed, so a number typed in groups with spaces is checked as one
                // digit string.
                val phone = StringUtil.getTxtString(et_phone).replace(" ",  "")
                if (RegexUtils.isMobileSimple(phone)) {
                    // 请求验证码
                    tv_phone_error.text = ""
                    getCaptcha(phone)
                } else {
                    tv_phone_error.text = "请输入正确格式的手机号"
                }
            }
        })
        et_phone.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // Enabled for any non-empty text once no countdown runs; the format is only checked
                // on tap.
                tv_code.isEnabled = timer == null && !(s == null || s.isEmpty())

                val phone = s.toString().replace(" ",  "")
                // While typing, a valid number only clears the error; an invalid one does not set
                // it.
                if (RegexUtils.isMobileSimple(phone)) {
                    tv_phone_error.text = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        btn_submit.onClick {
            val phone = StringUtil.getTxtString(et_phone).replace(" ", "")

            if (RegexUtils.isMobileSimple(phone)) {
                tv_phone_error.text = ""
                val captcha = StringUtil.getTxtString(et_password)
                // Only emptiness is checked here; the code itself is verified by the check call.
                if (captcha.isNullOrEmpty()) {
                    tv_phone_error.text = "请输入正确的验证码"
                } else {
                    // 可用验证码修改密码
                    forgetPassword(phone, captcha)
                }
            } else {
                tv_phone_error.text = "请输入正确格式的手机号"
            }
        }

        btn_submit.disableIfNoInput(et_phone, et_password)
    }

    private fun forgetPassword(phone: String, captcha: String) {
        // On success this screen stays open while ResetPassword2Activity starts on top of it.
        addDisposable(UserRepository.getDefault()?.check(phone, captcha, 2)?.subscribe({
            val bundle = Bundle().apply {
                putString("mobile", phone)
                putString("captcha", captcha)
            }
            ActivityUtils.startActivity(this, ResetPassword2Activity::class.java, bundle)
        }, {
            showAPIError(it)
        }))
    }

    private fun getCaptcha(phone: String) {
        addDisposable(UserRepository.getDefault()?.sendRegisterSMS(phone, 2)?.subscribe({
            // 获取成功
            tv_phone_error.text = ""
            initTimer()
        }, {
            showAPIError(it)
        }))
    }

    private fun initTimer() {
        tv_code.isEnabled = false

        // Runs 60000 ms with one tick per 1000 ms. The integer division turns, for example, 59400
        // ms into "59s".
        timer = object : CountDownTimer(1000 * 60, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_code.text = SpanUtils()
                    .append("${millisUntilFinished.div(1000)}s")
                    .setForegroundColor(Color.parseColor("#1683FF"))
                    .append("后重新获取")
                    .setForegroundColor(Color.parseColor("#999999"))
                    .create()
            }

            override fun onFinish() {
                // Cleared before re-enabling, so afterTextChanged can enable tv_code again.
                timer = null
                tv_code.isEnabled = true
                tv_code.text = "重新获取"
            }
        }
        timer?.start()
    }

    override fun getData() {

    }

    /**
     * Closes this screen when an event tagged "resetPasswordSuc" is posted, delivered on the main
     * thread.
     */
    @Subscriber(tag = "resetPasswordSuc", mode = ThreadMode.MAIN)
    fun onReceive(param: Any) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from updating tv_code after the activity is destroyed.
        timer?.cancel()
    }
}
