package com.selvivex.shigongbao.manager

import com.selvivex.library.utils.ToastUtils
import com.selvivex.location.LocationHelper
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.stubs.onekey.OneKeyNumberAuth

/**
 * One-key login: the carrier service gives a token for this device's number, the backend logs that number in, and
 * the result goes through LoginManager like the other login paths. The device ids are set before init.
 */
class AliOneKeyLoginManager {
    var androidId: String = ""
    var imei: String = ""
    var oaid: String = ""

    private var activity: BaseDefaultActivity? = null
    private var numberAuth: OneKeyNumberAuth? = null

    fun init(activity: BaseDefaultActivity) {
        this.activity = activity
        numberAuth = OneKeyNumberAuth(activity)
    }

    fun login() {
        val activity = activity ?: return
        numberAuth?.getLoginToken(object : OneKeyNumberAuth.TokenListener {
            override fun onTokenSuccess(token: String) {
                activity.addDisposable(LocationHelper.requestLocation()
                    .flatMap { UserRepository.getDefault().loginOneKey(token, imei, oaid, androidId, it) }
                    .subscribe({ LoginManager.getDefault().loginEaseMob(it.data, it.data.phone) }, { activity.showAPIError(it) }))
            }

            override fun onTokenFailed(reason: String) {
                ToastUtils.showShortToast(activity, "一键登录不可用，请使用验证码登录")
            }
        })
    }
}
