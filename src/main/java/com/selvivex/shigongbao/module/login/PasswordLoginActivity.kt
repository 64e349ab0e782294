/*
 * Logs a user in with mobile number and password, then opens the main screen. initViews captures
 * three device identifiers and wires the click handlers. The login button validates the input and
 * calls login, which waits for one location result before sending the credentials, identifiers and
 * location to UserRepository. A response with a token is written to AccountManager, then
 * openMainActivity runs, either directly or after loginIM, and is the only exit from a completed
 * login.
 */
package com.selvivex.shigongbao.module.login

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.amap.api.location.AMapLocation
import com.hyphenate.EMCallBack
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.location.LocationHelper
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.module.main.MainActivity
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.LoginProtocol
import com.selvivex.shigongbao.utils.ChatUtils
import com.selvivex.shigongbao.utils.DYAnalyticsHelper
import com.selvivex.shigongbao.widget.loading.GlobalLoading

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import kotlinx.android.synthetic.main.activity_password_login.*

class PasswordLoginActivity : BaseDefaultActivity() {

    // Filled once in initViews and stays empty until then; login sends whatever values were
    // captured there.
    private var androidId = ""
    private var imei = ""
    private var oaid = ""
    // While true, the next tap on layoutShowPwd reveals the password; each handled tap flips it.
    private var isPasswordShow = true

    companion object {
        /**
         * Starts this screen with a plain Intent that carries no extras.
         */
        fun start(context: Context) {
            Intent().apply {
                setClass(context, PasswordLoginActivity::class.java)
                context.startActivity(this)
            }
        }
    }

    override fun getLayoutResID() = R.layout.activity_password_login

    override fun initViews() {
        androidId = DYAnalyticsHelper.getAndroidId(this)
        imei = DYAnalyticsHelper.getDeviceId(this)
        oaid = DYAnalyticsHelper.getOaid(this)

        RxClick.clicks(ivClearMobile, object : OnClickListener {
            override fun onClick(v: View) {
                etAccount.setText("")
            }
        })
        RxClick.clicks(tvForgetPassword, object : OnClickListener {
            override fun onClick(v: View) {
                start(ResetPassword1Activity::class.java)
            }
        })
        RxClick.clicks(btnLogin, object : OnClickListener {
            override fun onClick(v: View) {
                val mobile = StringUtil.getTxtString(etAccount)
                val password = StringUtil.getTxtString(etPassword)

                if (TextUtils.isEmpty(mobile)) {
                    showToast(getString(R.string.mobile_not_allow_empty))
                    return
                }

                if (!StringUtil.isMobileLegal(mobile)) {
                    showToast(getString(R.string.mobile_not_correct))
                    return
                }

                if (TextUtils.isEmpty(password)) {
// 密码不为空
                    showToast("请输入密码")
                    return
                }

                // The range check is inclusive: lengths 6 and 18 pass, 5 and 19 fail. Both
                // StringUtil checks must also pass before login is called.
                if (password.length !in 6..18 || !StringUtil.checkPasswordIsLegal(password) || !StringUtil.checkBothHave(password)) {
// 密码长度在6-18位 并且不能是纯数字 要包含数字和字母
                    showToast("密码仅支持6-18位数字+字母组合")
                    return
                }
// 登陆
                login(mobile, password)
            }
        })
        RxClick.clicks(layoutShowPwd, object : OnClickListener {
            override fun onClick(v: View) {
                val password = StringUtil.getTxtString(etPassword)
                // With an empty or blank field the tap is ignored, so the flag and the eye icon
                // stay unchanged.
                if (password.isNullOrBlank()) {
                    return
                }

                if (isPasswordShow) {
                    etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance() //密码可见
                    ivShowPwd.setImageResource(R.drawable.eye_open)
                } else {
                    etPassword.transformationMethod = PasswordTransformationMethod.getInstance() //密码不可见
                    ivShowPwd.setImageResource(R.drawable.eye_close)
                }
                isPasswordShow = !isPasswordShow
                etPassword.requestFocus()
                // Puts the caret back at the end of the text after the display mode changes.
                etPassword.setSelection(password.length)
            }
        })
    }

    private fun login(mobile: String, password: String) {
        // The login request is only made once requestLocation emits; flatMap passes that
        // AMapLocation as the last login argument. The subscription is registered through
        // addDisposable.
        addDisposable(LocationHelper.requestLocation().flatMap(Function<AMapLocation, ObservableSource<BaseProtocol<LoginProtocol>>?> {
            return@Function UserRepository.getDefault()?.login(
                mobile,
                password,
                imei,
                oaid,
                androidId,
                it
            )
        })?.subscribe({
            // A response without data or with a blank token is not treated as a login: nothing is
            // saved and the user is told to log in by verification code.
            if (it.data == null || it.data!!.token.isNullOrBlank()) {
                showToast("请使用验证码登陆")
            } else {
                saveUserInfo(it.data!!, mobile)

                // The chat login is skipped when there is no easeMobDto or its userName is blank.
                if (it.data!!.easeMobDto == null || it.data!!.easeMobDto.userName.isNullOrBlank()) {
                    openMainActivity()
                } else {
// 需要登陆环信
                    loginIM(it.data!!)
                }
            }
        }, {
            // Errors from both the location step and the login call end up here.
            showAPIError(it)
        }))
    }

    /**
     * 保存用户信息
     */
    private fun saveUserInfo(data: LoginProtocol, phone: String) {
        AccountManager.getDefault().setToken(data.token)
        AccountManager.getDefault().setUserId(data.userId)
        AccountManager.getDefault().setPersonalAuthState(data.authStatus)
    }

    private fun loginIM(data: LoginProtocol) {
        // The loading indicator shown here is dismissed in openMainActivity.
        GlobalLoading.getInstances().show()
        ChatUtils.getInstance().login(data.easeMobDto.userName, data.easeMobDto.password, object : EMCallBack {
            override fun onSuccess() {
                openMainActivity()
            }

            // A failed chat login still opens the main screen, so the app login never depends on
            // it.
            override fun onError(code: Int, error: String?) {
                openMainActivity()
            }

            override fun onProgress(progress: Int, status: String?) {

            }

        })
    }

    private fun openMainActivity() {
        // Posting through btnLogin runs the block on the view's UI thread, whichever thread calls
        // openMainActivity.
        btnLogin.post {
            GlobalLoading.getInstances().dismiss()
            showToast("登录成功")
            try {
                // Finishes any MainActivity already on the stack before a new one is started; an
                // exception from the stack manager is only printed, and the start still happens.
                ActivityStackManager.getAppManager().finishActivity(MainActivity::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            start(MainActivity::class.java)
            finish()
        }
    }

    override fun getData() {

    }
}
