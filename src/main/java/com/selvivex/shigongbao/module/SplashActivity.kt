/*
 * Shows the splash screen and first requires the user agreement to be accepted through a dialog,
 * unless AccountManager already records it as read. After acceptance, onNext waits and then routes
 * to one of three places: the guide on the first open, the main screen when logged in, or the
 * login route otherwise. The first-open flag lives in shared preferences. A countdown timer used
 * on one branch is kept in a field so that onDestroy can cancel it.
 */
package com.selvivex.shigongbao.module

import android.os.CountDownTimer
import android.os.Handler

import com.selvivex.lib.router.AppRouter
import com.selvivex.library.WebActivity
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.SharePreferenceUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.bean.AppInitRequest
import com.selvivex.shigongbao.data.repository.RecommendRepository
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.module.main.MainActivity
import com.selvivex.shigongbao.utils.DYAnalyticsHelper
import com.selvivex.shigongbao.utils.NetWorkUtils
import com.selvivex.shigongbao.widget.AgreementDialog

import org.simple.eventbus.EventBus

class SplashActivity : BaseDefaultActivity() {
    /**
     * This field is only assigned on the not-logged-in, mobile-connected branch. onDestroy cancels
     * and clears it so that onFinish cannot open login after the activity is gone.
     */
    private var timer : CountDownTimer ?= null

    companion object{
        /**
         * This is the total countdown for the mobile-connected branch. With the 1000 ms interval
         * onTick runs about once a second and does nothing, so in effect this is a 4 second delay
         * before onFinish.
         */
        private const val MILLIS_FUTURE: Long = 4000

        /**
         * This delay is used by every Handler-based branch, which is shorter than the 4000 ms
         * countdown.
         */
        private const val DELAY_TIME : Long = 2600
    }
    override fun getLayoutResID(): Int {
        return R.layout.activity_splash
    }

    override fun initViews() {

        if (AccountManager.getDefault().isReadUserAgreement){
            onNext()
        } else{
            showAgreementDialog()
        }
    }

    private fun showAgreementDialog(){
        val agreementDialog = AgreementDialog(this)
        agreementDialog.listener = object : AgreementDialog.OnAgreementListener{
            override fun onAgreementClick(url: String, title: String) {
                WebActivity.start(this@SplashActivity, url, title)
            }

            override fun onCancelClick() {
                // Declining the agreement exits the whole application through the activity stack
                // manager instead of finishing only this screen.
                ActivityStackManager.getAppManager().exitApplication(this@SplashActivity)
            }

            override fun onConfirmClick() {
                // The acceptance is saved before onNext runs, so later launches skip the dialog
                // and go straight to routing.
                AccountManager.getDefault().isReadUserAgreement = true
                onNext()
            }
        }
        agreementDialog.show()
    }

    private fun onNext(){

        // A tagged event with an empty payload tells subscribers that the agreement is accepted.
        // It is posted on every call, including launches where the agreement was already read.
        EventBus.getDefault().post("", "tag_user_agree_agreement")

        // The default of true makes a missing key count as the first open. The flag is cleared as
        // soon as the guide is scheduled, so a launch abandoned during the 2600 ms wait still
        // counts as the first one.
        if(SharePreferenceUtils.getBoolean(this,"isFirstOpen",true)){
            SharePreferenceUtils.putBoolean(this,"isFirstOpen",false)
            Handler().postDelayed({
                ActivityUtils.startActivity(this@SplashActivity,GuideActivity::class.java)
                finish()
            },DELAY_TIME)
        } else{
            //检查是否是登录状态
            if (isLogin()){
                Handler().postDelayed({
                    start(MainActivity::class.java)
                    finish()
                },DELAY_TIME)
            } else{
                //未登录
                if (NetWorkUtils.isMobileConnected(this, null)){
                    timer = object : CountDownTimer(MILLIS_FUTURE, 1000){

                        override fun onTick(millisUntilFinished: Long) {

                        }

                        override fun onFinish() {
                            AppRouter.openPath(this@SplashActivity, "/login")
                            finish()
                        }

                    }
                    timer?.start()
                } else{
                    Handler().postDelayed({
                        AppRouter.openPath(this@SplashActivity, "/login")
                        finish()
                    },DELAY_TIME)
                }
            }
        }
    }

    /**
     * Copies three device identifiers into an AppInitRequest with userSource 0 and subscribes to
     * the repository call. Both the success and error results are ignored. If the repository is
     * null, nothing is sent.
     */
    private fun appInit(){
        val androidId = DYAnalyticsHelper.getAndroidId(this)
        val imei = DYAnalyticsHelper.getDeviceId(this)
        val oaid = DYAnalyticsHelper.getOaid(this)
        val appInitRequest = AppInitRequest()
        appInitRequest.androidId = androidId
        appInitRequest.imei = imei
        appInitRequest.oaid = oaid
        appInitRequest.userSource = 0
        RecommendRepository.getDefault()?.appInit(appInitRequest)?.subscribe({

        }, {

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (timer != null){
            timer?.cancel()
            timer = null
        }
    }
}
