/*
 * Collects a real name and an ID number, checks that both are non-blank after trimming, and
 * submits them through UserRepository.authPersonal. If the response status is true, it records the
 * auth state and ID card in AccountManager and posts an event tagged "personAuthSuc". After 800 ms
 * it opens WalletAuthActivity with intent_extra_is_open_wallet set to false and then finishes
 * itself. If the status is false, the server's message is shown, and a request error goes to
 * showAPIError.
 */
package com.selvivex.shigongbao.module.auth

import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.PersonalAuthProtocol
import com.selvivex.shigongbao.utils.FilterUtils
import com.selvivex.shigongbao.utils.disableIfNoInput
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_personal_auth.*
import org.simple.eventbus.EventBus

class PersonalAuthActivity : BaseDefaultActivity() {

    override fun getData() {}

    override fun getLayoutResID(): Int {
        return R.layout.activity_personal_auth
    }

    override fun initViews() {
        disableIfNoInput(btn_personal_auth, et_real_name, et_personal_id)
        // The FilterUtils filter runs first, and the name is then capped at 12 characters.
        et_real_name.filters = arrayOf(FilterUtils.getFilter(this), InputFilter.LengthFilter(12))
        RxClick.clicks(btn_personal_auth, OnClickListener {
            val realName = et_real_name.text.toString().trim()
            // These checks use the trimmed text, so input made only of spaces is rejected here.
            if (realName.isEmpty()) {
                showToast("请输入真实姓名")
                return@OnClickListener
            }
            val personId = et_personal_id.text.toString().trim()
            if (personId.isEmpty()) {
                showToast("请输入身份证号码")
                return@OnClickListener
            }
            submitAuthInfo(realName, personId)
        })
    }

    /**
     * 提交个人信息
     */
    private fun submitAuthInfo(realName: String, personId: String) {
        // The arguments go in ID-then-name order, the reverse of this method's parameters.
        UserRepository.getDefault()
                ?.authPersonal(personId, realName)
                ?.subscribe(Consumer<BaseProtocol<PersonalAuthProtocol>> { protocol ->
                    if (protocol.data.isStatus) {
                        showToast("认证通过")
                        // The state and ID card are written only when the response status is true.
                        AccountManager.getDefault().setPersonalAuthState(1)
                        AccountManager.getDefault().setIdCard(personId)
                        // Subscribers registered under the personAuthSuc tag are notified.
                        EventBus.getDefault().post("", "personAuthSuc")
                        // The callback returns false, so the handler does no message handling of
                        // its own; the runnable runs 800 ms later, after the toast has appeared.
                        WeakRefHandler(Handler.Callback { false }).postDelayed({
                            ActivityUtils.startActivity(this@PersonalAuthActivity, WalletAuthActivity::class.java, Bundle().apply {
                                // Passing false makes WalletAuthActivity call addMember in its
                                // getData.
                                putBoolean("intent_extra_is_open_wallet", false)
                            })
                            finish()
                        }, 800)
                    } else {
                        showToast(protocol.data.msg)
                    }
                }, Consumer { e ->
                    showAPIError(e)
                })
    }
}
