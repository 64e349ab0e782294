/*
 * Shows an order that is still being matched and counts down the time left to match it, handing
 * off to OrderDetailActivity once the order leaves that state. getData reads the intent extras,
 * and each onStart fetches the detail from OrderRepository. If the returned status is not 1, the
 * screen forwards at once; otherwise it fills the views and starts a one-second countdown from the
 * server's match timeout. The countdown, the cancel dialog and the "orderStatus" event each end by
 * opening the detail screen with an explicit status and finishing. The timer Disposable is shared
 * state: it is disposed before any restart and in onDestroy.
 */
package com.selvivex.shigongbao.module.order

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selvivex.shigongbao.utils.setVisible
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.GsonUtils
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.DeviceAttrAdapter
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.constant.CategoryType
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.protocol.DeviceAttrProtocol
import com.selvivex.shigongbao.protocol.GoodsAttrProtocol
import com.selvivex.shigongbao.utils.DialogUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_matching_order_detail.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class MatchingOrderDetailActivity : BaseDefaultActivity() {

    /**
     * Nullable because getStringExtra returns null when the extra is absent; getOrderInfo and
     * cancel assert it non-null with !!.
     */
    private var orderId: String? = ""
    private var orderStatus = 0

    private var timerTask: Disposable? = null
    /**
     * The 60 here is always overwritten by the value computed from the server response before any
     * timer starts.
     */
    private var counterTime = 60L //匹配剩余秒数
    /**
     * Built on the first tap and reused afterwards, so repeated taps show the same dialog
     * instance.
     */
    private var cancelOrderDialog: Dialog? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_matching_order_detail
    }

    override fun initViews() {
        RxClick.clicks(btnCancel, OnClickListener { showCancelDialog() })
        RxClick.clicks(ivBack, OnClickListener { finish() })
    }

    override fun getData() {
        orderStatus = intent.getIntExtra(ORDER_STATUS, 0)
        orderId = intent?.getStringExtra(ORDER_ID)
    }

    override fun onStart() {
        super.onStart()
        // Runs every time the screen returns to the foreground, so the detail is refetched and the
        // countdown recomputed each time; a missing ORDER_ID extra throws here.
        getOrderInfo(orderId!!)
    }

    private fun getOrderInfo(orderId: String){
        addDisposable(OrderRepository.default?.getDetail(orderId)?.subscribe(
            {
                // Any status other than 1 is passed on so OrderDetailActivity can render it, and
                // return@subscribe skips all the view binding below.
                if (1 != it.data.orderStatus) {
                    val bundle = Bundle()
                    bundle.putString(ORDER_ID, orderId)
                    bundle.putInt(ORDER_STATUS,it.data.orderStatus)
                    ActivityUtils.startActivity(this, OrderDetailActivity::class.java, bundle)
                    finish()
                    return@subscribe
                }

                it.data.orderAmount?.let {
                    tvPay.text = "¥$it"
                }

                tvAddress.text = it.data.orderAddress.fullAddress

                // The rent times are in seconds; appending "000" turns them into a millisecond
                // string before formatting, e.g. 1700000000 becomes 1700000000000.
                tvStartTime.text = TimeUtils.formatMils(it.data.rentStartTime.toString()+"000","yyyy-MM-dd")

                tvEndTime.text = TimeUtils.formatMils(it.data.rentEndTime.toString()+"000","yyyy-MM-dd")

                // valuationMethod 1 labels the amount and price per m³, and any other value labels
                // them per hour; rentHours goes through formatSToH in both cases.
                if (1 == it.data.valuationMethod) {
                    tvRentTime.text = "${TimeUtils.formatSToH(it.data.rentHours)}m³"
                    tvPrice.text = "${it.data.price}/m³"
                    textView13.text = "租赁容量"
                } else {
                    tvRentTime.text = "${TimeUtils.formatSToH(it.data.rentHours)}小时"
                    tvPrice.text = "${it.data.price}/小时"
                    textView13.text = "租赁时长"
                }

                tvCharge.text = "¥${it.data.serviceFee}"
                tvDeviceType.text = it.data.deviceType
                //设备属性
                if (it.data.orderGoodsRespList.isNotEmpty()) {
                    val mOrderGoodsBean = it.data.orderGoodsRespList[0]
                    // The literal string "null" is treated like a blank description, so the
                    // attribute list is hidden in that case too.
                    if (mOrderGoodsBean.goodsDesc.isNullOrBlank() || mOrderGoodsBean.goodsDesc == "null") {
                        rvAttr.visibility = View.GONE
                    } else {
                        val attrArr = GsonUtils.parseJsonArray(mOrderGoodsBean.goodsDesc, GoodsAttrProtocol::class.java)
                        val deviceAttributes = ArrayList<DeviceAttrProtocol>()
                        // When the parsed array is empty, no layout manager or adapter is set on
                        // rvAttr.
                        if (attrArr.isNotEmpty()) {
                            for (goodsAttrProtocol in attrArr) {
                                var attributeValue = ""
                                goodsAttrProtocol.attrValueList?.let { attrValueProtocols ->
                                    if (attrValueProtocols.size == 1) {
                                        // A single value is shown on its own, without the unit.
                                        attributeValue = attrValueProtocols[0].attrValue
                                    } else if (attrValueProtocols.isNotEmpty()) {
                                        // With two or more values, only the first two form a
                                        // range, e.g. "10" and "20" with unit "t" give "10-20t"; a
                                        // null or empty list leaves the value as an empty string.
                                        val start = attrValueProtocols[0].attrValue //开始值
                                        val end = attrValueProtocols[1].attrValue //结束值
                                        val unit = goodsAttrProtocol.attrUnit //属性单位
                                        attributeValue = "$start-$end$unit"
                                    }
                                }
                                deviceAttributes.add(DeviceAttrProtocol(goodsAttrProtocol.attrTitle, attributeValue))
                            }
                            rvAttr.layoutManager = LinearLayoutManager(this)
                            rvAttr.adapter = DeviceAttrAdapter(deviceAttributes)
                        }
                    }
                }

                // Materials orders relabel the rows as arrival time, unit price and quantity and
                // hide the end-time row; the else branch only sets the start label.
                if (CategoryType.MATERIALS.type == it.data.topCategoryId) {
                    textView6.text = "到货时间:"
                    textView9.setVisible(false)
                    tvEndTime.setVisible(false)
                    textView7.text = "材料单价"
                    textView13.text = "数量"
                } else {
                    textView6.text = "入场时间:"
                }

                // The discount and transport rows are only ever shown here, never hidden again,
                // and their amounts are formatted to two decimals.
                if (it.data.discountAmount > 0.0) {
                    llDiscountAmount.setVisible(true)
                    discountAmount.text = "¥${NumberUtils.formatDecimal(it.data.discountAmount, 2)}"
                }

                if (it.data.transportFee > 0.0) {
                    llTransportFee.setVisible(true)
                    tvTransportFee.text = "¥${NumberUtils.formatDecimal(it.data.transportFee, 2)}"
                }

                // Remaining seconds are the server timeout minus the current second count plus 3,
                // e.g. a timeout of 1000 at second 940 gives 63; a result below 1 means no timer
                // starts.
                counterTime = it.data.matchTimeout - TimeUtils.getCurrentSecondTimes() + 3
                startTimerTask(1)
            },
            {
                showAPIError(it)
                //出错后延时退出本页面
                WeakRefHandler(Handler.Callback { false }).postDelayed(Runnable {
                    finish()
                }, 800)
            }
        ))
    }

    private fun showCancelDialog() {
        if (null == cancelOrderDialog) {
            // Only the confirm button triggers an action (cancel); the second button is given
            // null.
            cancelOrderDialog = DialogUtil.twoButtonDialog(this, "确认取消？", "我们正在快马加鞭为你匹配，是否再耐心等待一下了？", "确认取消", "再等等", { cancel() }, null)
        }
        cancelOrderDialog?.show()
    }

    private fun cancel() {
        // On success the order is forwarded after 800 ms with status 5, the same status the
        // timeout path passes.
        OrderRepository.default?.cancel(orderId!!)?.subscribe({
            showToast("订单已取消")

            //延时跳转到订单详情页面
            WeakRefHandler(Handler.Callback { false }).postDelayed(Runnable {
                val bundle = Bundle()
                bundle.putString(ORDER_ID, orderId)
                bundle.putInt(ORDER_STATUS, 5)
                ActivityUtils.startActivity(this, OrderDetailActivity::class.java, bundle)
                finish()
            }, 800)
        }, {
            showAPIError(it)
        })
    }

    /**
     * 启动倒计时
     * 显示匹配剩余时间
     */
    private fun startTimerTask(state: Int) {

        // For a non-positive remaining time, neither the countdown nor the timeout navigation ever
        // happens.
        if (counterTime < 1L) return

        // Disposes any running timer, so a restart from onStart does not leave two countdowns
        // writing to tvTimer.
        if (null != timerTask && (null != timerTask && !timerTask!!.isDisposed)) {
            if (null != timerTask) timerTask!!.dispose()
        }
        // interval(0, 1s) emits tick 0 at once and take(counterTime) stops after counterTime
        // ticks; with 63, the label shows 63 down to 1 and completion fires about 62 seconds in.
        timerTask = Observable.interval(0, 1L, TimeUnit.SECONDS)
                .take(counterTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { //剩余时间为零，说明已经超时
                    // Completion means the countdown ran out, so the order is forwarded to the
                    // detail screen with status 5.
                    showToast("订单已超时取消！")

                    val bundle = Bundle()
                    bundle.putString(ORDER_ID, orderId)
                    bundle.putInt(ORDER_STATUS, 5)
                    ActivityUtils.startActivity(this, OrderDetailActivity::class.java, bundle)
                    finish()
                }
                .subscribe { tick ->
                    val count = counterTime - tick
                    if (count > 0) {
                        tvTimer.text = TimeUtils.formatMsToHM(count)
                    }
                }
    }

    /**
     * 释放定时器
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stopping the countdown here keeps its completion from opening OrderDetailActivity after
        // this screen is destroyed.
        if (null != timerTask && (null != timerTask && !timerTask!!.isDisposed)) {
            if (null != timerTask) timerTask!!.dispose()
        }
    }




    companion object{
        /**
         * These keys are used both to read this screen's extras and to build the bundles passed to
         * OrderDetailActivity.
         */
        const val ORDER_ID = "orderId"
        const val ORDER_STATUS = "orderStatus"
    }

    /**
     * Receives string events tagged "orderStatus" on the main thread; only the exact string
     * "订单待支付" is handled, forwarding with status 6, and any other string is ignored.
     */
    @Subscriber(tag = "orderStatus", mode = ThreadMode.MAIN)
    fun onOrderStatus(event: String) {
        when (event) {
            "订单待支付" ->{
                val bundle = Bundle()
                bundle.putString(ORDER_ID, orderId)
                bundle.putInt(ORDER_STATUS, 6)
                ActivityUtils.startActivity(this, OrderDetailActivity::class.java, bundle)
                finish()
            }
        }
    }

}
