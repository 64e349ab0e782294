/*
 * Builds the settings screen from local state and wires each row to its action. initViews fills in
 * the cache size, the login-dependent logout button and the two notification switches from
 * AccountManager, and only then attaches listeners. Either switch sends both flags to
 * SettingRepository, and they are stored locally only when the response carries data. Logging out
 * asks for confirmation in a dialog, clears user info, opens LoginActivity and logs out of the
 * chat service. onActivityResult installs a stored APK file for one request code.
 */
package com.selvivex.shigongbao.module.setting

import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.hyphenate.EMCallBack
import com.jakewharton.rxbinding2.view.RxView
import com.selvivex.library.WebActivity
import com.selvivex.library.utils.CacheUtils
import com.selvivex.library.utils.SharePreferenceUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.bean.PushSetRequest
import com.selvivex.shigongbao.data.repository.SettingRepository
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.manager.VersionManager
import com.selvivex.shigongbao.module.address.AddressManagerActivity
import com.selvivex.shigongbao.module.login.LoginActivity
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.utils.ActivityUtil
import com.selvivex.shigongbao.utils.AppUtils
import com.selvivex.shigongbao.utils.ChatUtils
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.widget.CommonDialogUtil

import io.reactivex.functions.Consumer

import java.io.File
import java.util.concurrent.TimeUnit

import org.simple.eventbus.EventBus

class SettingActivity : BaseDefaultActivity() {
    override fun getLayoutResID(): Int {
        return R.layout.activity_setting
    }

    override fun initViews() {
        setClicks()
        setCacheSize()
        findViewById<TextView>(R.id.tv_version).text = "2.01.01"
        // INVISIBLE rather than GONE keeps the button's space in the layout when nobody is logged
        // in.
        findViewById<TextView>(R.id.btnLoginOut).visibility = if (AccountManager.getDefault().isLogin) View.VISIBLE else View.INVISIBLE
        val stvYszc = findViewById<TextView>(R.id.stvYszc)
        // Wired only when the layout contains this view; the user-agreement row below is handled
        // the same way.
        if (stvYszc != null) {
            stvYszc.setOnClickListener {
                WebActivity.start(
                    this@SettingActivity,
                    "https://www.company.example:8090/protocol/secret",
                    getString(R.string.kb_privacyclause)
                )
            }
        }
        val stvUseragreement = findViewById<TextView>(R.id.stvUseragreement)
        if (stvUseragreement != null) {
            stvUseragreement.setOnClickListener {
                WebActivity.start(
                    this@SettingActivity,
                    "https://www.company.example:8090/protocol/customerService",
                    getString(R.string.kb_useragreement)
                )
            }
        }
        // Initial states are set before the listeners are attached, so restoring them here sends
        // no update request.
        findViewById<Switch>(R.id.switchAll).isChecked = AccountManager.getDefault().allNotify()
        findViewById<Switch>(R.id.switchNews).isChecked = AccountManager.getDefault().infoNotify()
        // Both switches share one handler that reads both current states, so toggling either one
        // always sends the full pair.
        findViewById<Switch>(R.id.switchAll).setOnCheckedChangeListener { buttonView, isChecked ->
            updatePushSetting()
        }
        findViewById<Switch>(R.id.switchNews).setOnCheckedChangeListener { buttonView, isChecked ->
            updatePushSetting()
        }
    }

    private fun updatePushSetting() {
        val allNotify = findViewById<Switch>(R.id.switchAll).isChecked
        val infoNotify = findViewById<Switch>(R.id.switchNews).isChecked
        // For example, switching news off while all is on sends allNotify = true and infoNotify =
        // false.
        val request = PushSetRequest()
        request.allNotify = allNotify
        request.infoNotify = infoNotify
        SettingRepository.getDefault()?.updatePushSetting(request)?.subscribe(object :
            Consumer<BaseProtocol<Any>?> {
            @Throws(Exception::class)
            override fun accept(t: BaseProtocol<Any>?) {
                // A success with null data leaves the saved flags unchanged, so the switches
                // reopen in their previous state next time.
                if (t != null && t.data != null) {
                    AccountManager.getDefault().setInfoNotify(infoNotify)
                    AccountManager.getDefault().setAllNotify(allNotify)
                }
            }
        }, object : Consumer<Throwable?> {
            @Throws(Exception::class)
            override fun accept(t: Throwable?) {
                showAPIError(t!!)
            }
        })
    }

    /**
     * 退出登录
     */
    private fun signOut() {
        CommonDialogUtil.showDialog(this,"是否退出当前账户?",null,"取消","确定",
            object : CommonDialogUtil.OnDialogClickListener {
                override fun onClickPositiveButton() {
                    // Subscribers to the signOut tag hear of it before the local user info is
                    // cleared and LoginActivity is started.
                    EventBus.getDefault().post("","signOut")
                    findViewById<TextView>(R.id.btnLoginOut).visibility = View.INVISIBLE
                    AccountManager.getDefault().removeUserInfo()
                    ActivityUtil.startActivityWithLoginStatus(this@SettingActivity, LoginActivity::class.java)

                    //退出登录即时通信服务器
                    logOutIM()
                }
                // Cancel leaves the session as it is.
                override fun onClickNegativeButton() {

                }
            })
    }

    /**
     * 退出登录即时通信服务器
     */
    private fun logOutIM() {
        // The result is ignored because all three callbacks are empty, so a failed chat logout
        // neither stops nor undoes the app sign-out.
        ChatUtils.getInstance().logout(false,object : EMCallBack {
            override fun onSuccess() {
            }

            override fun onProgress(progress: Int, status: String?) {
            }

            override fun onError(code: Int, message: String?) {
            }
        })
    }

    private fun setClicks() {
        findViewById<TextView>(R.id.tv_address).onClick{
            ActivityUtils.startActivity(AddressManagerActivity::class.java)
        }

        RxView.clicks(findViewById<TextView>(R.id.stvAccountSafety)).subscribe { ActivityUtil.startActivityWithLoginStatus(this@SettingActivity, AccountSafetyActivity::class.java) }
        // Clears first, then re-reads the total so the label shows the size left afterwards.
        RxView.clicks(findViewById<TextView>(R.id.stvCleanCache)).subscribe{
            CacheUtils.clearAllCache(this@SettingActivity)
            setCacheSize()
        }

        RxView.clicks(findViewById<TextView>(R.id.stvAboutUs)).subscribe{ WebActivity.start(this@SettingActivity, "https://www.company.example:8090/others/aboutUsC", "关于我们") }
        RxView.clicks(findViewById<TextView>(R.id.btnLoginOut)).subscribe { signOut() }
        // Only the first click in each one-second window triggers checkUpdate: taps at 0.0 s, 0.4
        // s and 1.2 s run it at 0.0 s and 1.2 s.
        RxView.clicks(findViewById<TextView>(R.id.stvCheckVersion)).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(Consumer<Any?> {
                VersionManager.getDefault()?.checkUpdate(
                    this, true
                )
            })
    }

    private fun setCacheSize() {
        // Recomputed on open and after each clear; the label shows whatever string CacheUtils
        // returns.
        findViewById<TextView>(R.id.tv_clean).text = CacheUtils.getTotalCacheSize(this)
    }

    /**
     * Nothing is fetched here; all state comes from AccountManager and CacheUtils in initViews.
     */
    override fun getData() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so the install is attempted whenever this request returns.
        if (requestCode == 10000) {
            //安装应用
            val apkFile: String = SharePreferenceUtils.getString(this, "apkFile", "")
            // The default is blank, so a missing or empty stored path skips the install.
            if (!apkFile.isBlank()) {
                AppUtils.installApk(this, File(apkFile))
            }
        }
    }
}
