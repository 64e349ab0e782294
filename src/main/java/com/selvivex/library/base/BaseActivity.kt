/*
 * Base screen that fixes the startup order for its subclasses. onCreate sets the layout from
 * getLayoutId, locks portrait, and registers the activity with the stack manager. It then calls
 * initView and then requestData. onDestroy unregisters the activity before the platform teardown,
 * and the toast and start helpers forward to utility classes.
 */
package com.selvivex.library.base

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.ToastUtils

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun requestData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        ActivityStackManager.getAppManager().addActivity(this)
        // initView runs after setContentView so it can find the layout's views, and requestData
        // runs after initView so it can use what initView prepared.
        initView()
        requestData()
    }


    open fun showToast(content: String) {
        ToastUtils.showShortToast(this, content)
    }


    protected open fun showToastLong(content: String) {
        ToastUtils.showLongToastLong(this, content)
    }

    fun <T : Activity> start(target: Class<T>) {
        ActivityUtils.startActivity(this, target)
    }

    fun <T : Activity> start(target: Class<T>, bundle: Bundle) {
        ActivityUtils.startActivity(this, target, bundle)
    }

    override fun onDestroy() {
        ActivityStackManager.getAppManager().remove(this)
        super.onDestroy()
    }


}
