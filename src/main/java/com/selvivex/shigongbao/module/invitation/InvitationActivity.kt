/*
 * Collects a four-character invitation code and submits it through UserRepository; on success it
 * shows a toast, posts an EventBus event tagged TAG_INVITATION_SUC and closes, otherwise it shows
 * the API error.
 */
package com.selvivex.shigongbao.module.invitation

import com.selvivex.library.utils.StringUtil
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.utils.disableIfNoInput
import com.selvivex.shigongbao.utils.onClick
import kotlinx.android.synthetic.main.activity_invitation.*
import org.simple.eventbus.EventBus

class InvitationActivity : BaseDefaultActivity() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_invitation
    }

    override fun getData() {

    }

    override fun initViews() {

        // The submit button stays disabled until the input holds exactly four characters.
        btn_submit.disableIfNoInput(input_view) {
            input_view.text.toString().length == 4
        }
//        进行请求
        btn_submit.onClick {
            var invitationCode = StringUtil.getTxtString(input_view)

            // If UserRepository.default is null, no request is made and null is passed to
            // addDisposable.
            addDisposable(
                UserRepository.default?.invitation(invitationCode)
                    ?.subscribe({
                        showToast("填写邀请码成功")
                        // The event carries an empty string, so only its tag identifies it.
                        EventBus.getDefault().post("", "TAG_INVITATION_SUC")
                        finish()
                    }, {
                        showAPIError(it)
                    })
            )

        }


    }


}
