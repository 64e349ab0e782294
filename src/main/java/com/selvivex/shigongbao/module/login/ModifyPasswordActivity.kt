/*
 * Lets a signed-in user change their password. The submit click checks the fields in a fixed order
 * and stops at the first failure, mostly by writing into the error label. Only fully valid input
 * reaches the server call. On success the stored user info is cleared, the login screen opens and
 * other activities are closed, so the user must sign in again. A "resetPasswordSuc" event-bus
 * message also closes this screen.
 */
package com.selvivex.shigongbao.module.login

import android.view.View

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.utils.ActivityUtil
import com.selvivex.shigongbao.utils.disableIfNoInput

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_modify_password.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class ModifyPasswordActivity : BaseDefaultActivity() {

    override fun initViews() {
        // Keeps the button disabled until the three fields have input, per the shared helper.
        btnSetNewPwd.disableIfNoInput(et_old_password,et_new_password,et_re_password)

        RxClick.clicks(btnSetNewPwd, object : OnClickListener{
            override fun onClick(v: View?) {
                val old_password = StringUtil.getTxtString(et_old_password)
                val new_password = StringUtil.getTxtString(et_new_password)
                val re_password = StringUtil.getTxtString(et_re_password)

                // Only the old password's blank check uses a toast; later checks write to
                // tv_pwd_error instead.
                if (old_password.isBlank()) {
                    showToast("请输入正确的旧密码")
                    return
                }

                // Bounds are inclusive: 6 to 18 characters pass, so "abc12" (5) and a 19-character
                // entry both stop here.
                if (new_password.length < 6 || new_password.length > 18) { //一个中文算1个字
                    tv_pwd_error.text = "密码仅支持6-18位数字+字母组合"
                    return
                }

                // Length, allowed characters and mixed content are checked separately but share
                // one message.
                if (!StringUtil.checkPasswordIsLegal(new_password)) {
                    tv_pwd_error.text = "密码仅支持6-18位数字+字母组合"
                    return
                }

                if (!StringUtil.checkBothHave(new_password)) {
                    tv_pwd_error.text = "密码仅支持6-18位数字+字母组合"
                    return
                }

                // Matching runs last, so a mismatch is reported only once the new password is
                // valid.
                if (new_password != re_password) {
                    tv_pwd_error.text = "两次密码输入不一致，请重新输入"
                    return
                }
                addDisposable(UserRepository.getDefault()?.modifyPassword(old_password,new_password)
                        ?.subscribe(Consumer<BaseProtocol<Any>> {
                            // Clears any stale validation message before leaving the screen.
                            tv_pwd_error.text = ""
                            // Stored user info is removed before the login screen opens, so the
                            // next screen sees a logged-out state.
                            AccountManager.getDefault().removeUserInfo()
                            ActivityUtil.startActivityWithLoginStatus(this@ModifyPasswordActivity,LoginActivity::class.java)
                            ActivityStackManager.getAppManager().finishActivityForModifyPassword()
                        },
                    Consumer { throwable -> showAPIError(throwable) }))
            }
        })

    }

    /**
     * Runs on the main thread when an event tagged "resetPasswordSuc" is posted, closing this
     * screen.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "resetPasswordSuc")
    fun onReceive(obj: Any) {
        finish()
    }

    override fun getData() {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_modify_password
    }
}
