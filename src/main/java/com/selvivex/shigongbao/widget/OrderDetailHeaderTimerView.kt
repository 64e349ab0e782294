/*
 * Shows an order countdown. updateUI sets the text and background, cancels any running timer, and
 * starts a new one-second interval on the main thread. Each tick shows the seconds left and
 * reports them to the listener, and onTimerComplete fires after the last tick. remove() drops the
 * listener and stops the timer, so no more ticks reach the view.
 */
package com.selvivex.shigongbao.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selvivex.library.utils.TimeUtils
import com.selvivex.shigongbao.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class OrderDetailHeaderTimerView : ConstraintLayout {
    /**
     * Holds at most one running countdown. Every new updateUI disposes the old one first.
     */
    private var timerTask: Disposable? = null
    private var onTimerListener: OnOrderDetailHeaderTimerListener? = null

    fun setOnTimerListener(listener: OnOrderDetailHeaderTimerListener?) { onTimerListener = listener }

    constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.view_order_detail_header_timer, this)
    }

    fun updateUI(background: Int, expireTimeSecond: Long, orderStatusDesc: String) {
        findViewById<TextView>(R.id.tvOrderStatusDesc).apply { text = orderStatusDesc }
        findViewById<ConstraintLayout>(R.id.layoutTimer).setBackgroundResource(background)
        resetTimerTask()
        // For zero or negative seconds no timer starts, neither listener method is called, and the
        // timer text keeps its old value.
        if (expireTimeSecond > 0) {
            // For an expireTimeSecond of 3, ticks 0, 1 and 2 come at 0 s, 1 s and 2 s. They show
            // 3, 2 and 1, and then the countdown completes without ever showing 0.
            timerTask = Observable.interval(0, 1, TimeUnit.SECONDS) //步长为1s
                .take(expireTimeSecond) //设置循环次数(倒计时次数)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    onTimerListener?.onTimerComplete()
                }
                .subscribe { time ->
                    val showTime = expireTimeSecond - time//需要显示到View上的秒数
                    findViewById<TextView>(R.id.tvTimer).text = TimeUtils.formatMsToHM(showTime)
                    onTimerListener?.onTimer(showTime)
                }
        }
    }

    fun remove() {
        onTimerListener = null
        resetTimerTask()
    }

    //重置
    private fun resetTimerTask() {
        timerTask?.dispose()
        timerTask = null
    }

    interface OnOrderDetailHeaderTimerListener {
        //小于0或者等于0
        fun onTimerComplete()

        //单位s
        fun onTimer(second: Long)
    }
}
