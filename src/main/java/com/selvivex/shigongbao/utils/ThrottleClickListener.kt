/*
 * Drops clicks that arrive within timeout milliseconds of the last accepted click. It uses
 * elapsedRealtime, so wall-clock changes have no effect.
 */
package com.selvivex.shigongbao.utils

import android.os.SystemClock
import android.view.View

/**
 * 频繁点击事件过滤
 */
class ThrottleClickListener(private val timeout: Long, private val onNext: (View) -> Unit) : View.OnClickListener {

    private var lastClickTime: Long = 0L

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastClickTime > timeout) {
            onNext(v)
            // The time is stamped after onNext returns, so the window starts when the handler
            // finishes.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
