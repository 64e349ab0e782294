/*
 * Drives the second login step: it shows the phone number the SMS code went to, runs a 60-second
 * resend countdown, and signs in once the code input reports a full code. initViews reads the
 * device identifiers, starts the countdown and wires the resend and code-complete callbacks. A
 * completed code first requests a location, then sends the login call with the number, code,
 * identifiers and that location. The countdown field is shared by initTimer and onDestroy.
 */
package com.selvivex.shigongbao.module.login

import android.graphics.Color
import android.os.CountDownTimer
import android.text.Html
import android.view.View

import com.amap.api.location.AMapLocation
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.AutoInputView
import com.selvivex.library.widget.RxClick
import com.selvivex.location.LocationHelper
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.manager.LoginManager
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.LoginProtocol
import com.selvivex.shigongbao.utils.DYAnalyticsHelper

import io.reactivex.ObservableSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import kotlinx.android.synthetic.main.activity_input_captcha.*

import org.json.JSONException

/**
 * Expects an intent extra "mobile"; initViews force-unwraps it, so launching without it throws.
 */
class InputCaptchaActivity : BaseDefaultActivity() {

    private var timer: CountDownTimer? = null

    /**
     * HTML template whose literal "mobile" placeholder is swapped for the real number before
     * rendering.
     */
    private var loginMobileStr = "<font color=#777777>验证码已发送到 </font><font color=#303030>+86 mobile</font>"

    private var androidId:String = ""

    private var imei:String = ""

    private var oaid:String = ""


    override fun initViews() {
        // Identifiers are read once here so every later login call reuses them.
        androidId = DYAnalyticsHelper.getAndroidId(this)
        imei = DYAnalyticsHelper.getDeviceId(this)
        oaid = DYAnalyticsHelper.getOaid(this)
        val mobile = intent?.getStringExtra("mobile")!!
        tvLoginMobile.text = Html.fromHtml(loginMobileStr.replace("mobile", mobile))
        // The timer starts at once because a code is taken as already sent on entry, so resend
        // stays disabled for the first minute.
        initTimer()
        RxClick.clicks(tvSendCaptcha, object : OnClickListener{
            override fun onClick(v: View?) {
                getCaptcha(mobile)
            }

        })
        etLoginCaptcha.setInputListener(object : AutoInputView.InputListener{
            override fun onInputCompleted(number: String) {
                // Runs only once the input view reports completion, with the entered digits as
                // number.
                login(mobile,number)
            }
        })
    }


    override fun getLayoutResID(): Int {
       return R.layout.activity_input_captcha
    }

    override fun getData() {

    }

    private fun initTimer() {
        // Disabled until onFinish re-enables it, blocking repeat sends during the countdown.
        tvSendCaptcha?.isEnabled = false
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tvSendCaptcha.setTextColor(Color.parseColor("#777777"))
                // Integer division floors the value: 59999 ms left shows "59s", so the label
                // counts from 59 down.
                tvSendCaptcha?.text = "重新发送 ${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                tvSendCaptcha?.isEnabled = true
                tvSendCaptcha.setTextColor(Color.parseColor("#38B5E7"))
                tvSendCaptcha?.text = "重新发送"
            }
        }
        timer?.start()
    }


     private fun getCaptcha(mobile:String){
            addDisposable(UserRepository.getDefault()?.sendSMS(mobile, 0)
                ?.subscribe(Consumer {
                    // Each successful send restarts a fresh 60-second countdown.
                    initTimer()
                    showToast("验证码已发送")
                },
                    Consumer { throwable -> showAPIError(throwable) }
                ))
     }

    private fun login(mobile:String,captha:String){
       // Location comes first; flatMap chains the SMS login onto its result, so a location error
       // reaches the error consumer without any login call.
       var observable =  LocationHelper.requestLocation()
            .flatMap ( object: Function<AMapLocation, ObservableSource<out BaseProtocol<LoginProtocol>>?> {
                @Throws(JSONException::class)
                override fun apply(it: AMapLocation): ObservableSource<out BaseProtocol<LoginProtocol>>? {
                    return UserRepository.getDefault()?.loginSMS(mobile,captha, imei,oaid,androidId,it)
                }
            })

        addDisposable(observable?.subscribe(
            Consumer { loginProtocolBaseProtocol ->
                if (loginProtocolBaseProtocol.data != null && loginProtocolBaseProtocol.data?.token != null) {
                    LoginManager.getDefault().loginEaseMob(loginProtocolBaseProtocol.data,mobile)
                } else {
                    showToast("登陆失败请重试")
                }
            },
            Consumer { throwable -> showAPIError(throwable) })
        )

    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != timer) {
            // Stops pending ticks from touching views after the activity is gone.
            timer?.cancel()
        }
    }


}
