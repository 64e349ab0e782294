/*
 * Opens a screen only when AccountManager reports a logged-in account, checking the flag at call
 * time. Otherwise it opens LoginActivity instead of the requested screen and applies the bottom-in
 * transition pair. Both overloads take the same branch, and the bundle version hands its bundle to
 * whichever activity it opens.
 */
package com.selvivex.shigongbao.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.module.login.LoginActivity

class ActivityUtil {

    companion object {
        /**
         * 启动有登录验证功能的页面
         */
        fun <T : Activity> startActivityWithLoginStatus(activity: Activity, target: Class<T>) {
            val accountManager = AccountManager.getDefault()
            if (accountManager.isLogin) {
                ActivityUtils.startActivity(activity, target)
            } else {
                activity.startActivity(Intent(activity, LoginActivity::class.java))
                // overridePendingTransition applies to the activity start just issued, so it must
                // follow startActivity.
                activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_silent)
            }
        }

        fun <T : Activity> startActivityWithLoginStatus(activity: Activity, target: Class<T>, bundle: Bundle) {
            val accountManager = AccountManager.getDefault()
            if (accountManager.isLogin) {
                ActivityUtils.startActivity(activity, target, bundle)
            } else {
                // The target's bundle is given to LoginActivity instead, and the target class
                // itself is not passed on.
                ActivityUtils.startActivity(activity, LoginActivity::class.java, bundle)
                activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_silent)
            }
        }
    }

}
