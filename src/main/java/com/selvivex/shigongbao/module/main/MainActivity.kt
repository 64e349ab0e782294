/*
 * Hosts the app's bottom-tab shell: the radio group maps each button to a tag, and replaceFragment
 * shows that tag's fragment from FragmentFactory while hiding the one named by currentTag. Tabs
 * other than home and goods go through checkLoginState first. Event-bus subscribers either set
 * flags that onResume consumes or switch tabs through changeBottomTab. Lifecycle hooks also
 * refresh account data, log in to chat, upload the push client id, handle deep-link query
 * parameters and install a downloaded APK.
 */
package com.selvivex.shigongbao.module.main

import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import com.blankj.utilcode.util.ActivityUtils
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.SharePreferenceUtils
import com.selvivex.library.utils.ToastUtils
import com.selvivex.shigongbao.DebugActivity
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.printAPIError
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.data.repository.VersionRepository
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.manager.FragmentFactory
import com.selvivex.shigongbao.manager.VersionManager
import com.selvivex.shigongbao.module.WebViewActivity
import com.selvivex.shigongbao.module.device.BindDeviceFragment
import com.selvivex.shigongbao.module.login.LoginActivity
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.utils.ActivityUtil
import com.selvivex.shigongbao.utils.AppUtils
import com.selvivex.shigongbao.utils.ChatUtils
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.onClick
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import java.io.File
import java.net.URLDecoder

class MainActivity : BaseDefaultActivity() {

    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
     * press always show it.
     */
    private var exitTime: Long = 0L

    /**
     * Tag of the fragment now shown, null until initViews shows "home"; used to skip reselection
     * and to find the fragment to hide.
     */
    private var currentTag: String? = null

    /**
     * Set by the "signOut" event and cleared in onResume, so the tab switch happens once, when the
     * activity is visible again.
     */
    private var isObtSignOutMessage = false

    /**
     * Same pattern for "orderCreated": onResume switches to the order tab once.
     */
    private var isObtOrderCreatedMessage = false

    private var transaction: FragmentTransaction? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_main
    }

    override fun initViews() {
        // The listener is attached only after this check, so checking rbHome fires nothing and
        // replaceFragment is called directly.
        findViewById<RadioButton>(R.id.rbHome).isChecked= true
        replaceFragment("home")
        // These tag strings must match the names changeBottomTab accepts and the keys
        // FragmentFactory is asked for.
        findViewById<RadioGroup>(R.id.radioGroupMain)?.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbHome -> {
                    replaceFragment("home")
                }
                R.id.rbProduct -> {
                    replaceFragment("goods")
                }
                R.id.rbTimer -> {
                    checkLoginState("device")
                }
                R.id.rbOrder -> {
                    checkLoginState("order")
                }
                R.id.rbUser -> {
                    checkLoginState("user_center")
                }
                else -> {
                }
            }
        }
        findViewById<TextView>(R.id.btn_debug)
            .gone()

        findViewById<TextView>(R.id.btn_debug).onClick {
            ActivityUtils.startActivity(DebugActivity::class.java)
        }

        reportVersion()
    }

    /**
     * When signed out, clicking rbProduct fires the group listener and shows "goods", then
     * LoginActivity opens; e.g. tapping rbOrder while logged out leaves the goods tab visible.
     */
    private fun checkLoginState(tag:String){
        if (!isLogin()) {
            findViewById<RadioButton>(R.id.rbProduct).performClick()
            ActivityUtil.startActivityWithLoginStatus(this, LoginActivity::class.java)
        }else {
            replaceFragment(tag)
        }
    }

    /*检查im登录状态 未登录并获取登录信息*/
    private fun imCheckAndGet() {
        Logger.d("im登录状态： ${EMClient.getInstance().isLoggedInBefore}")
        // A new chat account is fetched only when the SDK reports no earlier login.
        if (!EMClient.getInstance().isLoggedInBefore) {
            getImInfo()
        }
    }

    /*环信登录*/
    private fun getImInfo() {
        UserRepository.getDefault()!!
                .getImAccount()
                ?.subscribe(Consumer {
                    it.data?.run {
                        // Returns from the Consumer only: a blank user name or password skips the
                        // chat login without any message.
                        if (userName.isNullOrBlank() || password.isNullOrBlank()) return@Consumer
                        ChatUtils.getInstance().login(userName,
                                password, object : EMCallBack {
                            override fun onSuccess() {
                            }

                            override fun onError(code: Int, error: String?) {
                            }

                            override fun onProgress(progress: Int, status: String?) {
                            }

                        })
                    }
                })
    }


    /**
     * Fragments are hidden and shown rather than replaced, so each tab keeps its state; the old
     * fragment is looked up again through create(currentTag), so the hide and the isAdded check
     * expect the factory to hand back the same object for a tag.
     */
    private fun replaceFragment(tag: String) {
        transaction = supportFragmentManager.beginTransaction()
        val fragment = FragmentFactory.getDefault().create(tag)
        if (tag == currentTag) {
            return
        }
        if (!TextUtils.isEmpty(currentTag)) {
            transaction?.hide(FragmentFactory.getDefault().create(currentTag!!))
        }
        if (!fragment.isAdded) {
            transaction?.add(R.id.layout_main_content, fragment)
        } else {
            transaction?.show(fragment)
        }
        // Allowing state loss lets tab switches from event callbacks commit even after state is
        // saved.
        transaction?.commitAllowingStateLoss()
        // Updated after the commit, so the next call hides this fragment.
        currentTag = tag
    }

    override fun getData() {
        VersionManager.getDefault()?.checkUpdate(this@MainActivity, false)
        if (isLogin()){
            imCheckAndGet()
            UserRepository.getDefault()
                    ?.userInfo
                    ?.subscribe(Consumer {
                        AccountManager.getDefault().personalAuthState = it.data.authStatus
                        // Without a real name, the display name is "快扳用户" plus the phone's last
                        // four characters; e.g. "13812345678" gives "快扳用户5678".
                        AccountManager.getDefault().realName = if (it.data.realName.isNullOrBlank()) "快扳用户" + it.data.phone.substring(it.data.phone.length - 4, it.data.phone.length) else it.data.realName
                        AccountManager.getDefault().avatar = if (it.data.headUrl.isNullOrBlank()) "" else it.data.headUrl
                        AccountManager.getDefault().isAllNotify = it.data.isAllNotify
                        AccountManager.getDefault().isInfoNotify = it.data.isInfoNotify
                    }, Consumer {
                        showAPIError(it)
                    })
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "signOut")
    fun update(any: Any) {
        isObtSignOutMessage = true
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "orderStatus")
    fun onOrderStatus(orderId: String) {
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "orderCreated")
    fun update(orderSn: String) {
        isObtOrderCreatedMessage = true
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "deviceRelevanceConfirm")
    fun onDeviceRelevanceConfirm(code: String) {
        // Reads the factory map rather than create, so nothing happens unless a device fragment
        // already exists and is a BindDeviceFragment.
        val fragment=FragmentFactory.getDefault().hashMap["device"] as? BindDeviceFragment ?: return
        fragment.getData(1)
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "goHomePage")
    fun onGoHomePage(str: String){
        // "goHomePage" selects the goods tab (rbProduct), not rbHome.
        findViewById<RadioButton>(R.id.rbProduct).performClick()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the upload is retried each time the activity returns to the
        // foreground until the flag is set.
        uploadDevice()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // For example, a data URI carrying tabName=order checks rbOrder, which goes through
            // the group listener and its login check.
            intent.data?.getQueryParameter("tabName")?.let {
                changeBottomTab(it)
            }
            intent.data?.getQueryParameter("realnameUrl")?.let {
                // The parameter is URL-decoded as UTF-8 before the page is opened.
                val url= URLDecoder.decode(it,"utf-8")
                WebViewActivity.start(this, url)
            }
        }

        // 查询用户认证信息
        UserRepository.getDefault()?.authority()?.subscribe(Consumer<BaseProtocol<Any>> {


        }, Consumer {
            printAPIError(it)
        })
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "changeBottomTab")
    fun onChangeTab(changeBottomTab: String) {
        changeBottomTab(changeBottomTab)
    }


    /**
     * Checking a button fires the group listener, so deep links and events get the same login
     * check as a tap; unknown names are ignored, and checking an already checked button fires
     * nothing.
     */
    private fun changeBottomTab(changeBottomTab: String) {

        when (changeBottomTab) {
            "home" -> {
                findViewById<RadioGroup>(R.id.radioGroupMain)
                    .check(R.id.rbHome)
            }
            "goods" -> {
                findViewById<RadioGroup>(R.id.radioGroupMain)
                    .check(R.id.rbProduct)
            }
            "device" -> {
                findViewById<RadioGroup>(R.id.radioGroupMain)
                    .check(R.id.rbTimer)
            }
            "order" -> {
                findViewById<RadioGroup>(R.id.radioGroupMain)
                    .check(R.id.rbOrder)
            }
            "user_center" -> {
                findViewById<RadioGroup>(R.id.radioGroupMain)
                    .check(R.id.rbUser)
            }
        }
    }

    private fun uploadDevice(){
        if (!AccountManager.getDefault().isLogin)return
        // Emits "" when the id was already uploaded, otherwise the stored id, so both cases share
        // one chain.
        addDisposable( Observable.create<String> {
            if (AccountManager.getDefault().isGtIdUploaded)
                it.onNext("")
            else
                it.onNext(AccountManager.getDefault().gtClientId)
            it.onComplete()
        }.flatMap {
            // "10" marks that nothing needed to be uploaded
            if (it.isEmpty())
                Observable.just<String>("10")
            else
                UserRepository.getDefault()!!.uploadGTClientId(it)
        }.map {
            // Any other value comes from uploadGTClientId, so the flag is set and later onStart
            // calls emit "" and skip the request; an error reaches the empty handler and leaves
            // the flag unset.
            if (it != "10"){
                AccountManager.getDefault().setGtClientIdUploadFlag(true)
            }
        }.subscribe ({
        }, {

        }))
    }

    override fun onResume() {
        super.onResume()

        // Both flags are handled in this order, so if both were set the order tab is clicked last
        // and checkLoginState decides whether it opens.
        if (isObtSignOutMessage) {
            // 退出登录
            isObtSignOutMessage = false
            findViewById<RadioButton>(R.id.rbProduct).performClick()
        }

        if (isObtOrderCreatedMessage) {
            // 订单创建成功后默认切换到订单tab
            isObtOrderCreatedMessage = false
            findViewById<RadioButton>(R.id.rbOrder).performClick()
        }
    }

    private fun reportVersion() {
        VersionRepository.getDefault()?.indexLog(20101.toString())?.subscribe(Consumer {

        }, Consumer {

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10000) {
            // A blank stored path means no APK was saved, so nothing is installed.
            val apkPath = SharePreferenceUtils.getString(this, "apkFile", "")
            if (apkPath.isNotBlank()) {
                val apkFile = File(apkPath)
                AppUtils.installApk(this, apkFile)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // The first press, or one more than 2000 ms after the last toast, shows the toast and
            // consumes the event; e.g. presses at 0 and 1500 ms exit, while presses at 0 and 2500
            // ms show the toast twice. On exit the event still reaches super.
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
}
