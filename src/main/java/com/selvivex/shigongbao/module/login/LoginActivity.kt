/*
 * Login screen that signs a user in by one-key login, WeChat authorization, SMS code or password.
 * initViews reads the device identifiers once, hands them to the one-key manager and keeps them
 * for every repository login call, which also carries a location fetched first. Code and password
 * modes share the et_password field, and loginType decides which request btn_login sends. A
 * running CountDownTimer in timer keeps the code button disabled, and the phone text watcher
 * checks it before enabling the button. A WeChat authorization code posted on the event bus with
 * tag reqCode reaches getOpenId, which either logs in or opens BindMobileActivity.
 */
package com.selvivex.shigongbao.module.login

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.texturlspan.ClickData
import com.selvivex.library.widget.texturlspan.TextUrlClickListenner
import com.selvivex.library.widget.texturlspan.TextUrlSpan
import com.selvivex.location.LocationHelper
import com.selvivex.shigongbao.App
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.interceptError
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.manager.AliOneKeyLoginManager
import com.selvivex.shigongbao.manager.LoginManager
import com.selvivex.shigongbao.utils.DYAnalyticsHelper
import com.selvivex.shigongbao.utils.disableIfNoInput
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.widget.loading.GlobalLoading
import com.tencent.mm.opensdk.modelmsg.SendAuth

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_login.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class LoginActivity : BaseDefaultActivity() {

    /**
     * The two values loginType can hold; each mode toggle below assigns one of them.
     */
    companion object {
        private const val LOGIN_TYPE_CODE = 1
        private const val LOGIN_TYPE_PASSWORD = 2
    }

    /**
     * Starting at zero makes the first back press always fall in the toast branch, because the
     * current time minus zero is far above 2000 ms.
     */
    private var exitTime: Long = 0        // 点击返回按钮退出应用
    /**
     * Starts in SMS-code mode; tv_code_login and tv_password_login switch it.
     */
    private var loginType = LOGIN_TYPE_CODE
    private val oneKeyLoginManager by lazy { AliOneKeyLoginManager() }
    /**
     * Empty until initViews fills them; every login request sends these three values.
     */
    private var androidId: String = ""
    private var imei: String = ""
    private var oaid: String = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_login
    }

    /**
     * Clears the client-id upload flag each time this screen loads its data.
     */
    override fun getData() {
        AccountManager.getDefault().setGtClientIdUploadFlag(false)
    }

    override fun initViews() {
        DYAnalyticsHelper.getAndroidId(this).let {
            androidId = it
        }
        DYAnalyticsHelper.getDeviceId(this).let {
            imei = it
        }
        DYAnalyticsHelper.getOaid(this).let {
            oaid = it
        }
        // The identifiers are set before init and before any click can reach login().
        oneKeyLoginManager.androidId = androidId
        oneKeyLoginManager.imei = imei
        oneKeyLoginManager.oaid = oaid

        oneKeyLoginManager.init(this)

        addTextChangeListener()

        //设置话术
        setUserAgreement()
        setUserAgreementDialog()

        RxClick.clicks(tvLoginOneKey, OnClickListener {
            oneKeyLoginManager.login()
        })
        RxClick.clicks(tvLoginWX, OnClickListener {
            /**
             * 判断是否已安装微信
             */
            if (App.wxApi != null && App.wxApi?.isWXAppInstalled == true) {
                // The scope and state are fixed values; the result is not returned here, since
                // getOpenId below consumes the code posted with tag reqCode.
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "skit_wx_login"
                App.wxApi?.sendReq(req)
            } else {
                showToast("请先安装微信客户端")
            }
        })
        RxClick.clicks(tv_code, OnClickListener {
            // Spaces are stripped because the text watcher inserts them in a 3-4-4 layout, so "138
            // 1234 5678" becomes "13812345678" before the regex check.
            val phone = StringUtil.getTxtString(et_phone).replace(" ", "")
            if (RegexUtils.isMobileSimple(phone)) {
                tv_phone_error.text = ""
                getCaptcha(phone)
            } else {
                tv_phone_error.text = "请输入正确格式的手机号"
            }
        })
        btn_login.onClick {
            val phone = StringUtil.getTxtString(et_phone).replace(" ", "")
            if (RegexUtils.isMobileSimple(phone)) {
                tv_phone_error.text = ""
                // Only the two constants are ever assigned, so the else branch does nothing.
                when (loginType) {
                    LOGIN_TYPE_CODE -> {
                        // In code mode the shared field holds the SMS code; in password mode the
                        // same field holds the password.
                        val captcha = StringUtil.getTxtString(et_password)
                        loginByCode(phone, captcha)
                    }
                    LOGIN_TYPE_PASSWORD -> {
                        val password = StringUtil.getTxtString(et_password)
                        login(phone, password)
                    }
                    else -> {
                    }
                }
            } else {
                tv_phone_error.text = "请输入正确格式的手机号"
            }
        }
        tv_forget_password.onClick {
            startActivity(Intent(this, ResetPassword1Activity::class.java))
        }
        tv_code_login.onClick {
            // Entering code mode limits input to 6 digits and clears the field so a typed password
            // is not sent as a code.
            tv_forget_password.visibility = View.GONE
            tv_code_login.visibility = View.INVISIBLE
            tv_password.text = "验证码"
            et_password.run {
                filters = arrayOf(InputFilter.LengthFilter(6))
                hint = "请输入验证码"
                text = SpannableStringBuilder("")
                inputType = InputType.TYPE_CLASS_NUMBER
            }
            tv_code.visibility = View.VISIBLE
            tv_password_login.visibility = View.VISIBLE
            loginType = LOGIN_TYPE_CODE
        }

        tv_password_login.onClick {
            tv_forget_password.visibility = View.VISIBLE
            tv_code_login.visibility = View.VISIBLE
            tv_password.text = "密码"
            et_password.run {
                // Password mode allows 18 characters, and the password variation masks what is
                // typed.
                filters = arrayOf(InputFilter.LengthFilter(18))
                hint = "请输入密码"
                text = SpannableStringBuilder("")
                inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or
                        InputType.TYPE_CLASS_TEXT
            }
            tv_code.visibility = View.GONE
            tv_password_login.visibility = View.INVISIBLE
            loginType = LOGIN_TYPE_PASSWORD
        }
        ic_clear_et.onClick { et_phone.setText("") }

        btn_login.disableIfNoInput(et_phone, et_password)
    }

    /**
     * Sends the SMS request; on success the error line is cleared and the 60 s countdown starts,
     * on failure the intercepted error text is shown under the phone field.
     */
    private fun getCaptcha(mobile: String) {
        val mobileTxt = mobile.replace(" ", "")
        addDisposable(
            UserRepository.default?.sendSMS(mobileTxt, 0)?.subscribe(
                { protocol ->
                    tv_phone_error.text = ""
                    initTimer()
                },
                { e ->
                    tv_phone_error.text = e.interceptError(this)
                }
            )
        )
    }

    private fun addTextChangeListener() {
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon and the code button are available only while the phone field is
                // non-empty; the code button also waits for a running countdown to end.
                if (et_phone.text.length > 0) {
                    // A null timer means no countdown is running: initTimer sets it and onFinish
                    // clears it, so typing cannot re-enable the button mid-countdown.
                    tv_code.isEnabled = timer == null
                    ic_clear_et.visibility = View.VISIBLE
                } else {
                    tv_code.isEnabled = false
                    ic_clear_et.visibility = View.GONE
                }
                // A valid number only clears the error; the error itself is set by the click
                // handlers, not while typing.
                if (RegexUtils.isMobileSimple(et_phone.text)) {
                    tv_phone_error.text = ""
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 按 3-4-4 的格式插入空格
                if (count == 1) {
                    val length = s.toString().length
                    if (length == 4 || length == 9) {
                        val sb = StringBuilder(s)
                        sb.insert(length - 1, " ")
                        et_phone.setText(sb)
                        et_phone.setSelection(et_phone.text.toString().length)
                    }
                }
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Hides the global loading view whenever the screen leaves the foreground, so it cannot
        // stay on screen over other activities.
        GlobalLoading.getInstances().dismiss()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断触屏或按键的时间间隔
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.showShortToast(this, "再点一次退出程序")
                exitTime = System.currentTimeMillis()
                return true
            } else {
                ActivityStackManager.getAppManager().exitApplication(this)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Runs on the main thread for the event tag reqCode. It requests the location, calls
     * loginWeChat on the io scheduler with the code, the identifiers and that location, then
     * handles the unwrapped data on the main thread. A blank unionId sends the code to
     * BindMobileActivity in a bundle; otherwise the returned phone is used for loginEaseMob. Any
     * error goes to showAPIError.
     */
    @Subscriber(tag = "reqCode", mode = ThreadMode.MAIN)
    fun getOpenId(code: String) {
        addDisposable(
            Observable.just(code)
                .flatMap { code -> LocationHelper.requestLocation().flatMap { UserRepository.default?.loginWeChat(code, imei, oaid, androidId, it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.data }
                .subscribe({ protocol ->
                    val unionId = protocol.unionId
                    if (unionId.isNullOrBlank()) {
                        val bundle = Bundle()
                        bundle.putString("code", code)
                        ActivityUtils.startActivity(this, BindMobileActivity::class.java, bundle)
                    } else {
                        LoginManager.getDefault()
                            .loginEaseMob(protocol, protocol.phone)
                    }
                }, { e ->
                    showAPIError(e)
                })
        )
    }

    /**
     * 用户协议及隐私政策协议
     */
    private fun setUserAgreement() {
        //给普通按钮设置点击事件才需要设置
        tvUserProtocol?.movementMethod = LinkMovementMethod.getInstance()
        //点击时不显示高亮背景
        tvUserProtocol?.highlightColor = Color.TRANSPARENT

        // The order matters: each span helper appends its own text and spans the builder's tail,
        // so it must run right after the preceding append. The result reads hint, agreement link,
        // "and", privacy link, consent hint.
        val spannableStringBuilder = SpannableStringBuilder()
        var text = getString(R.string.login_you_can_read_hint)
        spannableStringBuilder.append(text)
        setUserAgreementSpan(spannableStringBuilder, tvUserProtocol)
        text = getString(R.string.and)
        spannableStringBuilder.append(text)
        setPrivacyClauseSpan(spannableStringBuilder, tvUserProtocol)
        text = getString(R.string.login_means_consent_hint)
        spannableStringBuilder.append(text)
        tvUserProtocol.text = spannableStringBuilder

    }

    /**
     * 目前只请求定位权限
     */
    private fun setUserAgreementDialog() {
        // The only thing done here is the location permission request.
        requestLocationPermission()
    }

    /**
     * 请求定位权限
     */
    private fun requestLocationPermission() {
        // Returns early if coarse location is already granted; otherwise it requests the LOCATION
        // group. The rationale always asks again, and both callbacks are empty, so the screen
        // ignores the outcome.
        if (PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return
        }
        PermissionUtils
            .permissionGroup("LOCATION")
            .rationale { _, shouldRequest -> shouldRequest.again(true) }
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(granted: MutableList<String>) {
                }

                override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {
                }
            })
            .request()
    }

    /**
     * 增加用户协议字符串
     */
    private fun setUserAgreementSpan(
        spannableStringBuilder: SpannableStringBuilder,
        textView: TextView
    ) {
        // The span covers the last value.length characters just appended: with 10 characters
        // already present and a 4-character value, it runs from 10 to 14. The click listener does
        // nothing.
        val value = getString(R.string.useragreement)
        spannableStringBuilder.append(value)
        val clickData = ClickData()
        clickData.color = baseContext.resources.getColor(R.color.color_38a5fc)
        clickData.clickListenner = object : TextUrlClickListenner {
            override fun onClick(view: View) {
            }
        }
        spannableStringBuilder.setSpan(
            TextUrlSpan(clickData),
            spannableStringBuilder.length - value.length,
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * 隐私政策
     */
    private fun setPrivacyClauseSpan(
        spannableStringBuilder: SpannableStringBuilder,
        textView: TextView
    ) {
        // Same tail-span pattern as the agreement link, applied to the privacy text.
        val value = getString(R.string.privacy_clause)
        spannableStringBuilder.append(value)
        val clickData = ClickData()
        clickData.color = baseContext.resources.getColor(R.color.color_38a5fc)
        clickData.clickListenner = object : TextUrlClickListenner {
            override fun onClick(view: View) {
            }
        }
        spannableStringBuilder.setSpan(
            TextUrlSpan(clickData),
            spannableStringBuilder.length - value.length,
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Non-null only while a countdown runs; the phone watcher reads it to decide whether tv_code
     * may be enabled.
     */
    private var timer: CountDownTimer? = null

    /**
     * 初始化倒计时
     */
    private fun initTimer() {
        //按钮不可点击
        tv_code.isEnabled = false
        // 60 000 ms in 1 000 ms ticks. Integer division drops the remainder, so 59 999 ms shows as
        // "59s".
        timer = object : CountDownTimer(1000 * 60, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_code.text =
                    SpanUtils().append("${(millisUntilFinished / 1000)}s").setForegroundColor(
                        Color.parseColor("#1683FF")
                    )
                        .append("后重新获取").setForegroundColor(Color.parseColor("#999999")).create()
            }

            override fun onFinish() {
                // Clearing timer lets the text watcher enable the button again on later edits.
                timer = null
                tv_code.isEnabled = true
                tv_code.text = "重新获取"
            }
        }
        timer?.start()
    }

    /**
     * Fetches the location, then logs in with the password. A null or blank token tells the user
     * to log in by SMS code instead; otherwise loginEaseMob runs with the typed mobile. Errors go
     * to showAPIError.
     */
    private fun login(mobile: String, password: String) {
        addDisposable(
            LocationHelper.requestLocation()
                .flatMap({
                    UserRepository.default?.login(
                        mobile,
                        password,
                        imei,
                        oaid,
                        androidId,
                        it
                    )
                })
                .subscribe({
                    // isNullOrBlank on the safe call covers both a null data and a blank token.
                    if (it.data?.token.isNullOrBlank()) {
                        showToast("请使用验证码登陆")
                    } else {
                        LoginManager.getDefault().loginEaseMob(
                            it.data,
                            mobile
                        )
                    }
                }, {
                    showAPIError(it)
                })
        )
    }

    private fun loginByCode(mobile: String, captcha: String) {
        addDisposable(
            LocationHelper.requestLocation()
                .flatMap({
                    UserRepository.default?.loginSMS(
                        mobile,
                        captcha,
                        imei,
                        oaid,
                        androidId,
                        it
                    )
                })
                .subscribe({
                    // Requires both data and token to be non-null before login; every request
                    // error is shown as a wrong-code message under the phone field.
                    if (it.data != null && it.data!!.token != null) {
                        LoginManager.getDefault().loginEaseMob(it.data!!, mobile)
                    } else {
                        showToast("登陆失败请重试")
                    }
                }, {
                    tv_phone_error.text = "请输入正确的验证码"
                })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks from writing to tv_code after the activity is destroyed.
        timer?.cancel()
    }
}
