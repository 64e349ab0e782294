/*
 * Settings screen that links to two password flows: the modify view opens ModifyPasswordActivity
 * and the reset view opens ResetPassword1Activity, each started with this activity as context.
 */
package com.selvivex.shigongbao.module.setting

import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.module.login.ModifyPasswordActivity
import com.selvivex.shigongbao.module.login.ResetPassword1Activity
import com.selvivex.shigongbao.utils.onClick

class AccountSafetyActivity : BaseDefaultActivity() {
    override fun initViews() {
        findViewById<TextView>(R.id.tv_modify).onClick {
            ActivityUtils.startActivity(this,ModifyPasswordActivity::class.java)
        }
        findViewById<TextView>(R.id.tv_reset).onClick {
            ActivityUtils.startActivity(this,ResetPassword1Activity::class.java)
        }
    }

    /**
     * Nothing to load, since the screen is fully built by initViews.
     */
    override fun getData() {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_account_safety
    }
}
