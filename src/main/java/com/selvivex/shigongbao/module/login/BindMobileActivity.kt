/*
 * Screen that binds a mobile number. The user first requests an SMS captcha, and a successful send
 * starts a 60-second resend countdown. Submitting waits for a location fix, then passes it to the
 * bind call together with device identifiers and the code from the launching intent. If the
 * response holds a token, the user is logged in through LoginManager. Text watchers enable the
 * submit button only while the number has 11 characters and the captcha has 6.
 */
package com.selvivex.shigongbao.module.login

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.amap.api.location.AMapLocation
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.location.LocationHelper
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.manager.LoginManager
import com.selvivex.shigongbao.utils.DYAnalyticsHelper
import kotlinx.android.synthetic.main.activity_bind_mobile.*

/**
 * 绑定手机号
 */
class BindMobileActivity : BaseDefaultActivity() {
    private var timer: CountDownTimer? = null

    override fun getData() {
    }

    override fun getLayoutResID(): Int = R.layout.activity_bind_mobile

    override fun initViews() {
        // Read once here, then captured by the submit handler below and passed as the first bind
        // argument.
        val code = intent?.getStringExtra("code")
        addTextChangeListener()

        RxClick.clicks(tvGetBindCaptcha, object : OnClickListener {
            override fun onClick(v: View?) {
                val mobile = StringUtil.getTxtString(etBindMobile)

                // This check only rejects numbers shorter than 11 characters, so longer input
                // passes. The button watcher, by contrast, requires exactly 11.
                if (mobile.isNullOrBlank() || mobile.length < 11) {
                    showToast("请输入11位手机号")
                    return
                }

                getCaptcha(mobile)
            }
        })

        RxClick.clicks(btnBindMobile, object : OnClickListener {
            override fun onClick(v: View?) {
                val mobile = StringUtil.getTxtString(etBindMobile)
                val captcha = StringUtil.getTxtString(etBindCaptcha)

                // The location request runs first, and flatMap then calls bindMobile with that
                // fix, so no bind request is sent until a location is obtained.
                val disposable = LocationHelper.requestLocation()
                    .flatMap { result: AMapLocation ->
                        val androidId = DYAnalyticsHelper.getAndroidId(this@BindMobileActivity)
                        val deviceId = DYAnalyticsHelper.getDeviceId(this@BindMobileActivity)
                        val oaid = DYAnalyticsHelper.getOaid(this@BindMobileActivity)
                        UserRepository.getDefault()?.bindMobile(
                            code!!,
                            mobile,
                            captcha,
                            deviceId,
                            oaid,
                            androidId,
                            result
                        )
                    }
                    .subscribe({
                        // Login only proceeds when the response carries a non-blank token;
                        // otherwise a successful response has no visible effect.
                        if (!it.data?.token.isNullOrBlank()) {
                            LoginManager.getDefault().loginEaseMob(it.data, it.data?.phone)
                        }
                    }, {
                        showAPIError(it)
                    })
                addDisposable(disposable)
            }
        })
    }

    private fun initTimer() {
        tvGetBindCaptcha?.isEnabled = false
        // Ticks every 1000 ms for 60000 ms. For example, with 42500 ms left the label shows "42s"
        // because of integer division.
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tvGetBindCaptcha?.setText("${millisUntilFinished / 1000}s")
            }

            override fun onFinish() {
                tvGetBindCaptcha?.isEnabled = true
                tvGetBindCaptcha?.setText("重新发送")
            }

        }
        timer?.start()
    }

    private fun getCaptcha(mobile: String) {
        // The countdown starts only after the send succeeds, so a failed request leaves the
        // captcha button enabled for another try.
        val disposable = UserRepository.getDefault()?.sendSMS(mobile, 3)
            ?.subscribe({
                initTimer()
                showToast("验证码已发送")
            }, {
                showAPIError(it)
            })
        addDisposable(disposable)
    }

    private fun addTextChangeListener() {
        // Both watchers share these flags. Each starts as true, so neither watcher enables the
        // button until both fields have reached a valid length.
        var isMoblieEmpty = true
        var isCaptchEmpty = true

        etBindMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Only exactly 11 characters counts as filled; 10 or 12 characters leave the
                // button disabled.
                isMoblieEmpty = s == null || s.isNullOrBlank() || s.length != 11
                btnBindMobile.isEnabled = !isMoblieEmpty && !isCaptchEmpty
            }
        })

        etBindCaptcha.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                isCaptchEmpty = s == null || s.isNullOrBlank() || s.length != 6
                btnBindMobile.isEnabled = !isMoblieEmpty && !isCaptchEmpty
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops any pending onTick or onFinish calls from updating views after the
        // activity has been destroyed.
        timer?.cancel()
        timer = null
    }
}
