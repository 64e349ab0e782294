/*
 * Application entry point that sets up crash logging, the event bus, routing, the loading service
 * and Rx error handling at start, and tracks the current activity through lifecycle callbacks.
 * Third-party SDKs wait for an event tagged "tag_user_agree_agreement". Its handler also starts
 * the device identifier lookup, whose callback saves the identifier and sends an app-init request.
 * LocationHelper is initialised only in that handler, so location requests work only after the
 * event has arrived.
 */
package com.selvivex.shigongbao

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.multidex.MultiDex
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.hyphenate.easeui.EaseUIHelper
import com.igexin.sdk.PushManager
import com.selvivex.lib.router.compact.KBRootUriHandler
import com.selvivex.library.utils.SharePreferenceUtils
import com.selvivex.location.LocationHelper
import com.selvivex.shigongbao.bean.AppInitRequest
import com.selvivex.shigongbao.data.repository.RecommendRepository
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.manager.CrashHandler
import com.selvivex.shigongbao.manager.LogManager
import com.selvivex.shigongbao.utils.DYAnalyticsHelper
import com.selvivex.shigongbao.utils.LocalAddressHelper
import com.selvivex.shigongbao.widget.loading.GlobalLoading
import com.selvivex.shigongbao.widget.loading.GlobalLoadingService
import com.orhanobut.logger.Logger
import com.sankuai.waimai.router.Router
import com.sankuai.waimai.router.components.DefaultLogger
import com.sankuai.waimai.router.core.Debugger
import com.tencent.bugly.Bugly
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.QbSdk.PreInitCallback
import io.reactivex.plugins.RxJavaPlugins
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class App : Application(), Application.ActivityLifecycleCallbacks, IIdentifierListener {
    companion object {
        /**
         * Set to the application itself in onCreate and stays null until then.
         */
        @JvmStatic
        var appContext: Context? = null

        var wxApi: IWXAPI? = null

        /**
         * Holds the latest activity to be created, started or resumed, or its parent when that
         * activity is embedded in another. It is not cleared when an activity is destroyed.
         */
        @JvmStatic
        var currentActivity: Activity? = null
            private set
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs here, before onCreate, so classes in secondary dex files can be loaded once app
        // code starts running.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // 注册activity生命周期监听器
        registerActivityLifecycleCallbacks(this)

        appContext = this
        // 崩溃日志
        CrashHandler.getInstance().initCrashHandler(this)
        // Registering this object is what lets the annotated initSDK method receive the agreement
        // event.
        EventBus.getDefault().register(this)

        startService(Intent(this, GlobalLoadingService::class.java))

        // 初始化日志管理器
        LogManager.init()

        //本地地址
        LocalAddressHelper.init(this)

        // RxJava 全局异常处理
        RxJavaPlugins.setErrorHandler { Logger.e("selvivex",it.message) }

        Debugger.setLogger(DefaultLogger())
        Debugger.setEnableLog(false) // 输出路由日志
        Debugger.setEnableDebug(false) // 启用更加严格的模式
        // 初始化路由
        Router.init(KBRootUriHandler(appContext, "selvivex", "page"))
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity.parent != null) {
            currentActivity = activity.parent
        } else currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity.parent != null) {
            currentActivity = activity.parent
        } else currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity.parent != null) {
            currentActivity = activity.parent
        } else currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // Any activity pausing dismisses the shared loading indicator, and onActivityDestroyed
        // does the same, so it is hidden whenever a screen leaves the foreground.
        GlobalLoading.getInstances().dismiss()
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        GlobalLoading.getInstances().dismiss()
    }

    /**
     * Called by the identifier SDK started in initSDK. When identifiers are unsupported, nothing
     * is saved and appInit does not run.
     */
    override fun OnSupport(isSupport: Boolean, idSupplier: IdSupplier) {
        if (!idSupplier.isSupported){
            return
        }
        //保存OAID到本地
        SharePreferenceUtils.putString(this, "device_oaid", idSupplier.oaid)
        appInit()
    }

    private fun appInit() {
        val androidId = DYAnalyticsHelper.getAndroidId(this)
        val imei = DYAnalyticsHelper.getDeviceId(this)
        val oaid = DYAnalyticsHelper.getOaid(this)
        val appInitRequest = AppInitRequest()
        appInitRequest.androidId = androidId
        appInitRequest.imei = imei
        appInitRequest.oaid = oaid
        appInitRequest.userSource = 0
        // Both the result and the error callbacks are empty, so the outcome is ignored; a null
        // repository from getDefault skips the request entirely.
        RecommendRepository.getDefault()?.appInit(appInitRequest)?.subscribe({

        }, {

        })
    }

    /**
     * 用户同意隐私政策后初始化第三方 SDK
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_user_agree_agreement")
    private fun initSDK(tag: String) {
        // 注册崩溃日志
        Bugly.init(appContext, "YOUR_BUGLY_APP_ID", false)
        // 推送初始化
        PushManager.getInstance().initialize(this)
        // Reads the user id from AccountManager at the moment the agreement event arrives, so it
        // uses whichever account is loaded then.
        EaseUIHelper.getInstance().init(applicationContext, AccountManager.getDefault().userId)
        //微信登录注册
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        wxApi?.registerApp("YOUR_WECHAT_APP_ID")
        //腾讯x5内核优化
        val cb: PreInitCallback? = null
        // The callback passed is null, so nothing is notified when this environment setup
        // finishes.
        QbSdk.initX5Environment(this, cb)
        //高德地图定位sdk
        LocationHelper.init(this)
        //OAID获取
        MdidSdkHelper.InitSdk(this, true, this)
    }
}
