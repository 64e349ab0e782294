/*
 * Shows the user's account page: name, avatar, personal and company verification state, and entry
 * points to wallet, invoices, installments, invitation, collections, settings and feedback. Each
 * onResume fires two independent requests, one for user info and one for company detail. Each
 * success stores its payload in userInfo or companyInfo, redraws its own part of the screen, then
 * calls trySetAllAuthSuccess, which switches to the fully verified layout only once both stored
 * payloads qualify. Click handlers read the cached userInfo, so before the first user-info
 * response a wallet click falls into the auth-dialog branch.
 */
package com.selvivex.shigongbao.module.user

import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.jakewharton.rxbinding2.view.RxView
import com.selvivex.shigongbao.utils.setVisible
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.utils.SharePreferenceUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultFragment
import com.selvivex.shigongbao.data.repository.CompanyRepository
import com.selvivex.shigongbao.data.repository.InstallmentRepository
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.module.WebViewActivity
import com.selvivex.shigongbao.module.auth.CompanyAuthActivity
import com.selvivex.shigongbao.module.auth.PersonalAuthActivity
import com.selvivex.shigongbao.module.collect.CollectActivity
import com.selvivex.shigongbao.module.installment.MyInstallmentActivity
import com.selvivex.shigongbao.module.invitation.InvitationActivity
import com.selvivex.shigongbao.module.invoice.InvoiceManageActivity
import com.selvivex.shigongbao.module.setting.SettingActivity
import com.selvivex.shigongbao.module.setting.SuggestionActivity
import com.selvivex.shigongbao.module.wallet.WalletActivity
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.CompanyDetailProtocol
import com.selvivex.shigongbao.protocol.UserInfoProtocol
import com.selvivex.shigongbao.utils.DialogUtil
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.widget.DialogFactory
import kotlinx.android.synthetic.main.fragment_user_center.*
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class UserCenterFragment : BaseDefaultFragment() {
    companion object {
        /**
         * Preference flag that is set to true as soon as the invitation prompt is shown; nothing
         * here resets it.
         */
        const val KEY_HAVE_SHOW_INVITATION_DIALOG = "KEY_HAVE_SHOW_INVITATION_DIALOG"
    }

    /**
     * Built on the first call to showAuthDialog and reused after that.
     */
    private var authDialog: Dialog? = null
    /**
     * Last non-null user-info payload. It is null until the first successful response, and a
     * response with null data leaves the previous value in place.
     */
    private var userInfo: UserInfoProtocol? = null
    /**
     * Overwritten on every company-detail success, even with null data.
     */
    private var companyInfo: CompanyDetailProtocol? = null

    override fun initViews(view: View?) {
        // Registration lets onInvitationSuc receive events tagged TAG_INVITATION_SUC.
        EventBus.getDefault().register(this)
        RxClick.clicks(tvUserName) { start(UserInfoActivity::class.java) }

        RxClick.clicks(tv_feedback) { start(SuggestionActivity::class.java) }

        RxClick.clicks(ivUserAvatar) { start(UserInfoActivity::class.java) }

        RxClick.clicks(tv_bill) { start(InvoiceManageActivity::class.java) }

        // The wallet needs personal authStatus 1 first. Then: no third-party record gives the
        // open-wallet notice with false; a third-party authStatus of 1 with a non-blank contractNo
        // opens WalletActivity; a blank contractNo gives the not-signed dialog; any other
        // third-party status gives the notice with true.
        RxClick.clicks(tv_wallet) {
            if (userInfo?.authStatus == 1) {
                if (userInfo?.thirdPlatformUserDTO == null) {
                    DialogFactory.noticeOpenWallet(activity, false)
                } else if (userInfo?.thirdPlatformUserDTO?.authStatus == 1) {
                    if (userInfo?.thirdPlatformUserDTO?.contractNo.isNullOrBlank()) {
                        DialogFactory.showNotSign(activity)
                    } else {
                        requireActivity().startActivity(Intent(requireContext(), WalletActivity::class.java))
                    }
                } else {
                    DialogFactory.noticeOpenWallet(activity, true)
                }
            } else {
                showAuthDialog()
            }
        }
        RxClick.clicks(tv_setting) {
            start(SettingActivity::class.java)
        }

        // Opens company verification with a slide-in-from-bottom transition instead of the default
        // animation.
        RxView.clicks(btn_company_auth)
                .subscribe {
                    activity?.startActivity(Intent(context, CompanyAuthActivity::class.java))
                    activity?.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_silent)
                }

        tv_installment.onClick {
            MyInstallmentActivity.start(activity)
        }

        btn_user_auth.onClick {
            start(PersonalAuthActivity::class.java)
        }

        btn_sign_auth.onClick {
            // Acts on the account flag first, then autonym. A false account shows the sign dialog;
            // a false autonym opens the returned url in a web view; otherwise it only logs. Null
            // data does nothing.
            InstallmentRepository.getDefault()?.checkPayCondition("")?.subscribe({
                it.data?.let {
                    if (!it.account) {
                        DialogFactory.showUserSignDialog(requireActivity(), "")
                    } else if (!it.autonym) {
                        WebViewActivity.start(requireContext(), it.url)
                    } else {
                        Log.i("UserCenterFragment", "已签约认证");
                    }
                }
            }, {
                showAPIError(it)
            })

        }

        tv_yaoqing.onClick {
            // A null userInfo also counts as not fillable and shows the toast.
            if (userInfo?.isCanFill == true) {
                ActivityUtils.startActivity(InvitationActivity::class.java)
            } else {
                showToast("您已填写过邀请码!")
            }
        }
        tv_collect.onClick {
            ActivityUtils.startActivity(CollectActivity::class.java)
        }

    }

    private fun showAuthDialog() {
        if (authDialog == null) {
            authDialog = DialogUtil.twoButtonDialog(activity,
                    "提示",
                    "您还未实名认证，是否现在去认证？",
                    "取消",
                    "去认证",
                    null) {
                start(PersonalAuthActivity::class.java)
            }
        }
        // Prevents showing the dialog on a window whose activity has already been destroyed.
        if (!activity.isDestroyed) {
            authDialog?.show()
        }
    }

    private fun requestUserInfo() {
        // Skips the request when not logged in, so the cached fields keep their earlier values.
        if (!isLogin()) return
        UserRepository.getDefault()
                ?.userInfo
                ?.subscribe({
                    it.data?.let { data ->
                        AccountManager.getDefault().isAllNotify = data.isAllNotify
                        AccountManager.getDefault().isInfoNotify = data.isInfoNotify
                    }
                    // setUserInfo must run before trySetAllAuthSuccess because that check reads
                    // the userInfo field it assigns.
                    setUserInfo(it)
                    trySetAllAuthSuccess()
                    tryShowYaoQingDialog(it.data)
                }, {
                    showAPIError(it)
                })
    }

    // Prompts once for an invitation code while the user can still fill one in
    private fun tryShowYaoQingDialog(data: UserInfoProtocol?) {
        data?.let {
            if (it.isCanFill) {
                // The flag is written right after show, whichever button is pressed, so the prompt
                // appears at most once while the preference is kept.
                if (!SharePreferenceUtils.getBoolean(requireContext(), KEY_HAVE_SHOW_INVITATION_DIALOG, false)) {
                    DialogUtil.twoButtonDialog(requireContext(),
                            "提示",
                            "您尚未填写邀请码，无法享受专人服务功能，为方便您更好的服务体验，请立即填写邀请码！",
                            "取消",
                            "去填写",
                            null) {
                        ActivityUtils.startActivity(InvitationActivity::class.java)
                    }.show()
                    SharePreferenceUtils.putBoolean(requireContext(), KEY_HAVE_SHOW_INVITATION_DIALOG, true)
                }
            }

        }
    }

    private fun setUserInfo(protocol: BaseProtocol<UserInfoProtocol>) {
        // A null payload leaves the screen and the userInfo cache unchanged.
        if (protocol.data == null) return
        userInfo = protocol.data
        AccountManager.getDefault().setPersonalAuthState(protocol.data.authStatus)
        if (!protocol.data.realName.isNullOrEmpty()) {
            this.tvUserName.text = protocol.data.realName
            AccountManager.getDefault().setRealName(protocol.data.realName)
        } else {
            this.tvUserName.text = protocol.data.phone
            //用户名 = 用户前缀 + 手机尾号
            try {
                // Chars 7 to 10 of the phone form the suffix, e.g. 13800001234 gives 示例用户1234. A
                // phone shorter than 11 chars throws, and the catch falls back to the raw phone.
                this.tvUserName.text = "示例用户${protocol.data.phone.substring(7, 11)}"
                AccountManager.getDefault().setRealName("示例用户${protocol.data.phone.substring(7, 11)}")
            } catch (ex: Exception) {
                this.tvUserName.text = protocol.data.phone
            }
        }
        // The sign button shows only when isCanAuth is true; null counts as false.
        btn_sign_auth.setVisible(userInfo?.isCanAuth == true)
        // Only 0 means not verified; any other status is shown as verified and caches idCard.
        if (protocol.data.authStatus == 0) {
            tv_user_auth.text = "未实名"
            tv_user_auth.isEnabled = false
            btn_user_auth.visibility = View.VISIBLE
        } else {
            tv_user_auth.text = "已实名"
            tv_user_auth.isEnabled = true
            btn_user_auth.visibility = View.GONE
            AccountManager.getDefault().idCard = protocol.data.idCard
        }
        // An empty headUrl shows the bundled default and clears the cached avatar to an empty
        // string.
        if (!protocol.data.headUrl.isNullOrEmpty()) {
            GlideUtils.loadAvatar(context, protocol.data.headUrl, ivUserAvatar)
            AccountManager.getDefault().avatar = protocol.data.headUrl
        } else {
            ivUserAvatar.setImageResource(R.drawable.ic_default_avatar)
            AccountManager.getDefault().avatar = ""
        }
    }


    private fun requestCompanyAuthState() {
        // Same login guard as requestUserInfo; the company state is not touched when logged out.
        if (!isLogin()) return
        CompanyRepository.getDefault()
                ?.detail
                ?.subscribe({
                    setCompanyAuthState(it)
                    trySetAllAuthSuccess()
                }, {
                    // On failure the company section falls back to not-verified instead of keeping
                    // its previous state.
                    showAPIError(it)
                    setCompanyNoAuthState()
                })
    }

    private fun setCompanyNoAuthState() {
        tv_company_auth.text = "未认证"
        tv_company_auth.isEnabled = false
        btn_company_auth.visibility = View.VISIBLE
    }

    private fun setCompanyAuthState(protocol: BaseProtocol<CompanyDetailProtocol>) {
        companyInfo = protocol.data
        // Null data or a null companyName shows not-verified. Status 0 and 1 both show 认证中, 2
        // shows verified and 3 shows not-verified. Any other value leaves the views as they were.
        protocol.data?.let {
            if (it.companyName == null) {
                setCompanyNoAuthState()
                return
            }
            when (it.auditStatus) {
                0 -> {
                    // 认证中
                    tv_company_auth.text = "认证中"
                    tv_company_auth.isEnabled = false
                    btn_company_auth.visibility = View.GONE
                }
                1 -> {
                    // 认证中
                    tv_company_auth.text = "认证中"
                    tv_company_auth.isEnabled = false
                    btn_company_auth.visibility = View.GONE
                }
                2 -> {
                    // 认证成功
                    tv_company_auth.text = "企业认证"
                    tv_company_auth.isEnabled = true
                    btn_company_auth.visibility = View.GONE
                }
                3 -> {
                    // 认证失败
                    setCompanyNoAuthState()
                }
            }
        } ?: setCompanyNoAuthState()
    }

    private fun trySetAllAuthSuccess() {
        // Both values are null until their requests succeed, and null fails the == true test
        // below. Example: isCanAuth false, authStatus 1 and auditStatus 2 swap the layout, but
        // auditStatus 1 leaves it unchanged.
        val hasPersonal = userInfo?.let { !it.isCanAuth && it.authStatus != 0 }
        val hasCompany = companyInfo?.let { it.auditStatus == 2 }
        if (hasCompany == true && hasPersonal == true) {
            // Only hides the separate status views and buttons and shows the combined ones; this
            // method never restores them.
            tv_user_auth.visibility = View.GONE
            tv_company_auth.visibility = View.GONE
            btn_company_auth.visibility = View.GONE
            btn_user_auth.visibility = View.GONE
            btn_sign_auth.visibility = View.GONE
            tv_user_auth2.visibility = View.VISIBLE
            tv_company_auth2.visibility = View.VISIBLE
        }
    }

    override fun getLayoutResID() = R.layout.fragment_user_center

    override fun onResume() {
        // Re-requesting on each resume makes changes made in launched screens such as verification
        // or settings appear on return.
        super.onResume()
        requestUserInfo()
        requestCompanyAuthState()
    }

    /**
     * Left empty because loading happens in onResume.
     */
    override fun getData() {
    }

    @Subscriber(tag = "TAG_INVITATION_SUC")
    fun onInvitationSuc(any: Any) {
        // Re-fetches so isCanFill reflects the invitation code just submitted.
        requestUserInfo()
    }


}
