/*
 * Takes a new password twice for the mobile number and captcha passed in the intent and checks it
 * locally before sending it with UserRepository.initPassword. On success it clears the stored
 * account info, opens LoginActivity and closes activities through ActivityStackManager. It also
 * closes itself whenever a "resetPasswordSuc" event is posted.
 */
package com.selvivex.shigongbao.module.login

import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.utils.ActivityUtil
import com.selvivex.shigongbao.utils.disableIfNoInput
import kotlinx.android.synthetic.main.activity_reset_password_2.*
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class ResetPassword2Activity : BaseDefaultActivity() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_reset_password_2
    }

    override fun initViews() {
        val mobile = intent?.getStringExtra("mobile")
        val captcha = intent?.getStringExtra("captcha")
        var password = ""
        var rePassword = ""
        btnSetNewPwd.disableIfNoInput(
            et_password, et_re_password
        )

        RxClick.clicks(btnSetNewPwd) {
            password = StringUtil.getTxtString(et_password)
            rePassword = StringUtil.getTxtString(et_re_password)
            // Checks run in order: blank, then length and the two StringUtil rules, then match.
            // For example, a 5-character password fails the 6..18 range and reaches the final
            // toast, not the mismatch text, even if the second field differs.
            if (password.isNullOrBlank()) {
                showToast("请填写新密码")
                return@clicks
            } else if (password.length in 6..18 &&
                StringUtil.checkPasswordIsLegal(password) &&
                StringUtil.checkBothHave(password)
            ) {

                // A mismatch shows in tv_pwd_error instead of a toast, and no request is sent.
                if (password != rePassword) {
                    tv_pwd_error.text = "两次密码输入不一致，请重新输入"
                    return@clicks
                }

                //修改密码
                addDisposable(
                    UserRepository.getDefault()?.initPassword(
                        mobile!!, password, captcha!!, 2
                    )
                        ?.subscribe({
                            // The old error text is cleared and the stored user info is removed
                            // before LoginActivity starts.
                            tv_pwd_error.text = ""
                            AccountManager.getDefault().removeUserInfo()
                            ActivityUtil.startActivityWithLoginStatus(this, LoginActivity::class.java)
                            ActivityStackManager.getAppManager().finishActivityForModifyPassword()
                        }, {
                            // Failures go to showAPIError. The fields keep their text, so another
                            // click resends the request.
                            showAPIError(it)
                        })
                )

            } else {
                showToast("密码仅支持6-18位数字+字母组合")
            }
        }


    }


    override fun getData() {
    }


    /**
     * Delivered on the main thread for any event tagged resetPasswordSuc, whatever its payload.
     */
    @Subscriber(tag = "resetPasswordSuc", mode = ThreadMode.MAIN)
    fun onReceive(obj: Any) {
        finish()
    }

}
