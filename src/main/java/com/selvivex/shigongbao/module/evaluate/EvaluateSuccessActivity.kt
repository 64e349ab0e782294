/*
 * Ends the rating flow with the title bar's back button hidden. Both the go-home button and the
 * hardware back key open MainActivity, post an empty event tagged goHomePage on the default
 * EventBus, and close this screen.
 */
package com.selvivex.shigongbao.module.evaluate

import android.view.KeyEvent
import android.widget.Button

import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.TitleBar
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.module.main.MainActivity

import org.simple.eventbus.EventBus

class EvaluateSuccessActivity : BaseDefaultActivity() {
    override fun getLayoutResID() = R.layout.activity_evaluate_success

    override fun getData() {}

    override fun initViews() {
        findViewById<TitleBar>(R.id.tb).hideOrShowBackButton(false)
        RxClick.clicks(findViewById<Button>(R.id.btnGoHome)) {
            start(MainActivity::class.java)
            EventBus.getDefault().post("", "goHomePage")
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-down of back is handled, and it is consumed by returning true; other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            start(MainActivity::class.java)
            EventBus.getDefault().post("", "goHomePage")
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
