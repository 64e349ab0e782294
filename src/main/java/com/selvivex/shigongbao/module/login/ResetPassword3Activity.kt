/*
 * Sets a new password as the last step of a reset, using the mobile and captcha read from the
 * launching intent. Tapping the confirm button first validates the typed password. It then calls
 * UserRepository.initPassword with type 2. On success it posts a "resetPasswordSuc" EventBus
 * event, shows a toast and closes the screen after a delay, while errors go to showAPIError. A
 * second click handler switches the field between plain and masked text, with isPasswordShow
 * tracking which switch comes next.
 */
package com.selvivex.shigongbao.module.login

import android.os.Handler
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.UserRepository
import org.simple.eventbus.EventBus

class ResetPassword3Activity : BaseDefaultActivity() {
    /**
     * While true, the next eye tap reveals the text, so the first tap shows the password.
     */
    private var isPasswordShow: Boolean = true

    override fun getLayoutResID() = R.layout.activity_reset_password_3

    override fun getData() {
    }

    override fun initViews() {

        val mobile = intent?.getStringExtra("mobile")
        val captcha = intent?.getStringExtra("captcha")

        RxClick.clicks(findViewById<Button>(R.id.btnSetNewPwd), OnClickListener {
            val password: String = StringUtil.getTxtString(findViewById<EditText>(R.id.etNewPassword))
            if (password.isBlank()) {
                showToast("请填写新密码")
                return@OnClickListener
            }
            // The length must be 6 to 18 inclusive and both StringUtil checks must pass; a
            // 5-character input is rejected by the length test before either helper runs.
            if (password.length < 6 || password.length > 18 || !StringUtil.checkPasswordIsLegal(password) || !StringUtil.checkBothHave(password)
            ) {
                showToast("密码仅支持6-18位数字+字母组合")
                return@OnClickListener
            }
            // The subscription is handed to addDisposable, and because of the ?. chain no request
            // is made when UserRepository.default is null.
            addDisposable(
                UserRepository.default?.initPassword(mobile!!, password, captcha!!, 2)?.subscribe({
                    EventBus.getDefault().post("", "resetPasswordSuc")
                    showToast("密码重置成功")
                    // Closing the activity is deferred by 800 ms after the success toast is shown.
                    WeakRefHandler(Handler.Callback { false }).postDelayed(
                        Runnable { finishActivity() },
                        800L
                    )
                }, {
                    showAPIError(it)
                })
            )
        })
        //显示/隐藏密码
        RxClick.clicks(findViewById<ImageView>(R.id.ivShowPassword), OnClickListener {
            val password: String = StringUtil.getTxtString(findViewById<EditText>(R.id.etNewPassword))
            if (password.isBlank()) {
                return@OnClickListener
            }
            if (isPasswordShow) {
                findViewById<ImageView>(R.id.ivShowPassword).setImageResource(R.drawable.eye_open)
                findViewById<EditText>(R.id.etNewPassword).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.ivShowPassword).setImageResource(R.drawable.eye_close)
                findViewById<EditText>(R.id.etNewPassword).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            isPasswordShow = !isPasswordShow//改变密码可视标记
            findViewById<EditText>(R.id.etNewPassword).requestFocus()
            // Changing the transformation method leaves the cursor elsewhere, so it is put back at
            // the end, e.g. index 6 for "abc123".
            findViewById<EditText>(R.id.etNewPassword).setSelection(password.length)
        })
    }
}
