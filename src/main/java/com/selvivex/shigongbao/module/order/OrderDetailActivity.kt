/*
 * Shows one order fetched from OrderRepository by the id passed in the intent, and changes the
 * screen's layout according to the order status code the server returns. onStart, and onNewIntent
 * on a screen that is already started, call getOrderInfo. It fills the views and stores the
 * contact, payee and amount values in fields that the call, chat, pay and cancel actions read
 * later. It then passes control to one of the per-status methods. For unpaid orders (status 6), a
 * one-second countdown held in timerTask rewrites the status text and reloads the order when time
 * runs out; cancel, onStart and onDestroy dispose it. A successful cancel, and event-bus messages
 * tagged orderStatus, also reload the order.
 */
package com.selvivex.shigongbao.module.order

import android.Manifest
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.shigongbao.utils.setVisible
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.utils.GsonUtils
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.DeviceAttrAdapter
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.constant.CategoryType
import com.selvivex.shigongbao.data.repository.EvaluateRepository
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.module.business.ServiceHomepageActivity
import com.selvivex.shigongbao.module.evaluate.CheckEvaluateActivity
import com.selvivex.shigongbao.module.evaluate.EvaluateActivity
import com.selvivex.shigongbao.module.wallet.CheckoutActivity
import com.selvivex.shigongbao.protocol.DeviceAttrProtocol
import com.selvivex.shigongbao.protocol.GoodsAttrProtocol
import com.selvivex.shigongbao.protocol.OrderDetailProtocol
import com.selvivex.shigongbao.utils.AppUtils
import com.selvivex.shigongbao.utils.ChatUtils
import com.selvivex.shigongbao.utils.DialogUtil
import com.selvivex.shigongbao.utils.PlayerManager
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.utils.visible
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * @describe 订单详情
 */
class OrderDetailActivity : BaseDefaultActivity() {
    /**
     * Order amount from the last detail load; shown in tvPay and passed to CheckoutActivity from
     * the pay button.
     */
    private var payMoney = 0.0

    var orderId: String? = ""
    /**
     * Seeded from the intent extra and then overwritten by each detail load; showCancelDialog
     * reads it to choose its message.
     */
    private var orderStatus = 0
    /**
     * Seconds left until the unpaid order expires, plus a 3-second margin; it sets how many ticks
     * startTimerTask takes.
     */
    private var counterTime = 60L
    /**
     * Seconds still shown by the countdown; the pay button passes this value to CheckoutActivity.
     */
    private var countDownTime = 0L
    /**
     * The running countdown subscription, if any; it is disposed before a new one starts so that
     * two timers never write the status text at once.
     */
    private var timerTask:Disposable? = null
    private var orderInfo:OrderDetailProtocol? = null
    private var isQueryPayStatus: Boolean = false
    /**
     * The contact fields start empty, stay empty until a detail load succeeds, and are set to ""
     * when the server value is null or empty, so chat and call can test them with plain emptiness
     * checks.
     */
    private var contractUserId = ""
    private var contractPhoneNumber = ""
    private var contractName = ""
    private var receiverId = ""
    private var valuationMethod = 0
    private var autoTake = 0
    private val compositeDisposable = CompositeDisposable()

    override fun getLayoutResID(): Int = R.layout.activity_order_detail

    override fun getData() {
        // Both values come from the ORDER_STATUS and ORDER_ID extras; a missing status reads as 0.
        orderStatus = intent.getIntExtra(ORDER_STATUS, 0)
        orderId = intent?.getStringExtra(ORDER_ID)
    }

    /**
     * A stopped screen reloads the new intent's order in onStart, which follows this. One still
     * started (relaunched while on top) gets no onStart, so it drops its countdown and reloads here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        orderStatus = intent?.getIntExtra(ORDER_STATUS, 0)!!
        orderId = intent.getStringExtra(ORDER_ID)
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            timerTask?.dispose()
            getOrderInfo(orderId!!)
        }
    }

    override fun onStart() {
        // A countdown left from before the screen stopped would be stale, so it is dropped here
        // and getOrderInfo restarts it with a fresh expiry if the order is still unpaid.
        super.onStart()
        if(timerTask != null && !timerTask!!.isDisposed){
            timerTask?.dispose()
        }
        getOrderInfo(orderId!!)
    }

    override fun initViews() {
        RxClick.clicks(findViewById<Button>(R.id.btnCancel), OnClickListener { showCancelDialog() })
        // Before the first detail load, orderInfo is null and checkout receives pay type 0 and an
        // empty order name.
        RxClick.clicks(findViewById<Button>(R.id.btnPay), OnClickListener { CheckoutActivity.start(this@OrderDetailActivity,payMoney, countDownTime, orderId, receiverId, orderInfo?.payType ?: 0, orderInfo?.orderName ?: "") })
        RxClick.clicks(findViewById<ImageView>(R.id.ivCall), OnClickListener { call() })
        RxClick.clicks(findViewById<ImageView>(R.id.ivMsg), OnClickListener { chat() })
        RxClick.clicks(findViewById<ImageView>(R.id.ivLive), OnClickListener { live() })
        // The collect, evaluate and check-evaluate handlers run through orderInfo?.let, so clicks
        // before the detail has loaded do nothing.
        RxClick.clicks(findViewById<TextView>(R.id.tvCollect), OnClickListener {
            orderInfo?.let {
                ServiceHomepageActivity.start(this, it.payeeUserId, it.equipmentOwnerName, it.equipmentOwnerHeadUrl, it.deviceType)
            }
        })
        RxClick.clicks(findViewById<Button>(R.id.btnGoEvaluate), OnClickListener {
            orderInfo?.let {
                EvaluateActivity.start(
                    this,
                    orderId!!,
                    it.payeeUserId,
                    it.equipmentOwnerName,
                    it.equipmentOwnerHeadUrl,
                    it.writeOffTime.toString()
                )
            }
        })
        RxClick.clicks(findViewById<Button>(R.id.btnCheckEvaluate), OnClickListener {
            orderInfo?.let {
                CheckEvaluateActivity.start(
                    this,
                    orderId!!,
                    it.equipmentOwnerName,
                    it.equipmentOwnerHeadUrl,
                    it.writeOffTime
                )
            }
        })
        findViewById<Button>(R.id.btnSign).onClick(onNext = PayConditionClick(this))
    }

    private fun live() {
        // With a null orderId no conference request is made; a failed request is reported through
        // showAPIError.
        addDisposable(
            orderId?.let {
                OrderRepository.default?.getConferenceInfo(it)
                    ?.subscribe(LiveConferenceConsumer(this), Consumer { e -> showAPIError(e) })
            }
        )
    }

    private fun chat() {
        // Both the user id and the display name are needed for a chat; either one being empty
        // means the detail has not loaded or the server sent no owner data.
        if (TextUtils.isEmpty(contractUserId) || TextUtils.isEmpty(contractName)) {
            showToast("联系人信息获取失败")
        } else {
            ChatUtils.getInstance().chat(this, contractName, contractUserId)
        }
    }

    private fun call() {
        // The dialer is used only after CALL_PHONE is granted; a refusal shows a toast asking the
        // user to enable the permission.
        RxPermissions(this).request(Manifest.permission.CALL_PHONE)
            .subscribe {
                if (it)
                    AppUtils.call(this, contractPhoneNumber)
                else showToast("请打开拨号权限")
            }
    }

    /**
     * Loads the order detail and renders it. On success the steps run in order: labels, amounts
     * and dates, owner contact, goods attributes, the status branch, then the materials-category
     * overrides and the optional fee rows. Any failure goes to showAPIError and the current views
     * stay as they were.
     */
    private fun getOrderInfo(orderId: String) {
        OrderRepository.default?.getDetail(orderId)?.subscribe({
            orderInfo = it.data
            // Materials orders relabel the start-time row as arrival time, hide the end time and
            // call the unit price a material price.
            if (orderInfo?.topCategoryId == CategoryType.MATERIALS.type) {
                findViewById<TextView>(R.id.textView6).text = "到货时间:"
                findViewById<TextView>(R.id.tvEndTime).setVisible(false)
                findViewById<TextView>(R.id.textView9).setVisible(false)
                findViewById<TextView>(R.id.textView7).text = "材料单价"
            } else {
                findViewById<TextView>(R.id.textView6).text = "入场时间:"
                findViewById<TextView>(R.id.textView7).text = "设备单价"
            }
            receiverId = if (it.data?.payeeUserId.isNullOrBlank()) "" else it.data?.payeeUserId!!
            it.data?.orderAmount?.let { amount ->
                payMoney = amount
                findViewById<TextView>(R.id.tvPay).text = "¥$payMoney"
            }
            findViewById<TextView>(R.id.tvAddress).text = it.data?.orderAddress?.fullAddress
            // Server times are in seconds, so three zeros are appended to make milliseconds, e.g.
            // 1700000000 becomes "1700000000000".
            findViewById<TextView>(R.id.tvStartTime).text = TimeUtils.formatMils("${it.data?.rentStartTime}000", "yyyy-MM-dd")
            findViewById<TextView>(R.id.tvEndTime).text = TimeUtils.formatMils("${it.data?.rentEndTime}000", "yyyy-MM-dd")

            contractName = if (it.data?.equipmentOwnerName.isNullOrEmpty() ) "" else it.data?.equipmentOwnerName!!
            findViewById<TextView>(R.id.tvBusinessName).text = contractName

            contractPhoneNumber = if (it.data?.equipmentOwnerPhone.isNullOrEmpty()) "" else it.data?.equipmentOwnerPhone!!
            contractUserId = if(it.data?.equipmentOwnerEasemobUserName.isNullOrEmpty()) "" else it.data?.equipmentOwnerEasemobUserName!!

            findViewById<TextView>(R.id.tvBusinessName).text = it.data?.equipmentOwnerName
            GlideUtils.loadAvatar(this, it.data?.equipmentOwnerHeadUrl, findViewById(R.id.ivAvatar))
            findViewById<TextView>(R.id.tvRentTime).text = "${it.data?.quantityDesc}"
            findViewById<TextView>(R.id.tvPrice).text = "${it.data?.priceDesc}"
            // The quantity label reads "数量" for materials; otherwise valuationMethod 1 gives a
            // capacity label and any other value gives a duration label.
            if (orderInfo?.topCategoryId == CategoryType.MATERIALS.type) findViewById<TextView>(R.id.textView13).text = "数量" else {
                if (it.data?.valuationMethod == 1) {
                    findViewById<TextView>(R.id.textView13).text = "租赁容量"
                } else {
                    findViewById<TextView>(R.id.textView13).text = "租赁时长"
                }
            }
            findViewById<TextView>(R.id.tvCharge).text = "¥${it.data?.serviceFee}"
            findViewById<TextView>(R.id.tvOrderId).text = it.data?.orderId
            findViewById<TextView>(R.id.tvTime).text =
                TimeUtils.formatMils("${it.data?.createTime}000", "yyyy-MM-dd HH:mm:ss")
            findViewById<TextView>(R.id.tvDeviceType).text = it.data?.deviceType
            // The pay-time row appears only when paytime is positive; a zero means the order has
            // not been paid yet.
            if (it.data?.paytime!! > 0) {
                findViewById<TextView>(R.id.tvPayTime).text =
                    TimeUtils.formatMils("${it.data?.paytime}000", "yyyy-MM-dd HH:mm:ss")
                findViewById<TextView>(R.id.tvPayTimeTitle).visible()
                findViewById<TextView>(R.id.tvPayTime).visible()
            } else {
                findViewById<TextView>(R.id.tvPayTimeTitle).gone()
                findViewById<TextView>(R.id.tvPayTime).gone()
            }
            // Only the first goods entry is rendered. The realGoodsDesc JSON is used when present,
            // and goodsDesc is the fallback. A blank value, or the literal text "null", counts as
            // absent.
            it.data?.orderGoodsRespList?.let { resps ->
                if (resps.isNotEmpty()) {
                    val response = resps[0]
                    if (!response.realGoodsDesc.isNullOrBlank() && response.realGoodsDesc != "null") {
                        val jsonArray = GsonUtils.parseJsonArray(response.realGoodsDesc, GoodsAttrProtocol::class.java)
                        if (jsonArray.isNotEmpty()) {
                            val realArray = ArrayList<DeviceAttrProtocol>()
                            // For real goods, each attribute shows its first value followed by its
                            // unit, e.g. value 20 with unit "t" gives "20t"; an attribute with no
                            // values shows "".
                            jsonArray.forEach { attr ->
                                realArray.add(
                                    DeviceAttrProtocol(
                                        attr.attrTitle,
                                        if (attr.attrValueList != null && attr.attrValueList?.isNotEmpty()!!) {
                                            "${attr.attrValueList!![0].attrValue}${attr.attrUnit}"
                                        } else
                                            ""
                                    )
                                )
                            }
                            findViewById<RecyclerView>(R.id.rvAttr).layoutManager = LinearLayoutManager(this)
                            findViewById<RecyclerView>(R.id.rvAttr).adapter = DeviceAttrAdapter(realArray)
                        }
                    } else {
                        if (!response.goodsDesc.isNullOrBlank() && response.goodsDesc != "null") {
                            val jsonArray = GsonUtils.parseJsonArray(response.goodsDesc, GoodsAttrProtocol::class.java)
                            if (jsonArray.isNotEmpty()) {
                                val realArray = ArrayList<DeviceAttrProtocol>()
                                jsonArray.forEach { attr ->
                                    realArray.add(
                                        DeviceAttrProtocol(
                                            attr.attrTitle,
                                            if (attr.attrValueList != null && attr.attrValueList?.isNotEmpty()!!) {
                                                // For the goodsDesc fallback, a single value is
                                                // shown without its unit, and two or more values
                                                // show a range of the first two, e.g. 10 and 20 with
                                                // unit "t" give "10-20t".
                                                if (attr.attrValueList!!.size == 1) {
                                                    attr.attrValueList!![0].attrValue
                                                } else {
                                                    "${attr.attrValueList!![0].attrValue}-${attr.attrValueList!![1].attrValue}${attr.attrUnit}"
                                                }
                                            } else
                                                ""
                                        )
                                    )
                                }
                                findViewById<RecyclerView>(R.id.rvAttr).layoutManager = LinearLayoutManager(this)
                                findViewById<RecyclerView>(R.id.rvAttr).adapter = DeviceAttrAdapter(realArray)
                            }
                        } else findViewById<RecyclerView>(R.id.rvAttr).visibility = View.GONE
                    }
                }
            }
            autoTake = it.data?.autoTake!!
            // When autoTake is 1 the collect entry is hidden.
            if (autoTake == 1)
                findViewById<TextView>(R.id.tvCollect).visibility = View.GONE
            orderStatus = it.data?.orderStatus!!
            // Status codes not listed below (for example 1) leave the status views as the layout
            // or an earlier load left them.
            when (it.data?.orderStatus){
                6 -> {
                    // expireTime and the current time are both in seconds, e.g. expiry 600 seconds
                    // from now gives counterTime 603, and that value is also shown as
                    // countDownTime before the first tick.
                    counterTime = (it.data?.expireTime!! - TimeUtils.getCurrentSecondTimes()) + 3
                    countDownTime = counterTime
                    startTimerTask(0)
                    orderNotPay()
                }
                2 -> {
                    orderDispatch()
                }
                3 -> {
                    // Worked seconds are rounded up to whole minutes, and the cost so far is price
                    // × minutes / 60, e.g. 125 seconds gives 3 minutes, and a price of 120 gives
                    // "¥6.00" after formatting to 2 decimals.
                    val minute = secToMin(it.data?.actualWorkHours!!)
                    findViewById<TextView>(R.id.tvHasWorkTime).text = TimeUtils.formatHMToTime(minute * 60)
                    findViewById<TextView>(R.id.tvHasUsedMoney).text = "¥${NumberUtils.formatDecimal(it.data!!.price * minute / 60, 2)}"
                    orderUnderway()
                }
                5 -> {
                    // The cancel reason is shown only when orderInfoExtend is present; otherwise
                    // no cancelled layout is applied.
                    it.data?.orderInfoExtend?.let { orderExt ->
                        orderCanceled(orderExt.cancelType)
                    }
                }
                4 -> {
                    it.data?.refund?.let { refund ->
                        if (refund.refundStatus != 0 && refund.refundStatus != 1) {
                            findViewById<TextView>(R.id.tvRefundMoney).text = "¥${refund.refundAmount}"
                            if (it.data!!.payStatus!=0) getEvaluateStatus()
                        }
                    } ?: kotlin.run {
                        findViewById<RelativeLayout>(R.id.rlRefundMoney).visibility = View.GONE
                        if (it.data!!.payStatus != 0) getEvaluateStatus()
                    }
                    val minute = secToMin(it.data?.actualWorkHours!!)
                    findViewById<TextView>(R.id.tvWorkTime).text = TimeUtils.formatHMToTime(minute*60)
                    findViewById<TextView>(R.id.tvUsedMoney).text = "¥${NumberUtils.formatDecimal(it.data!!.price * minute /60, 2)}"
                    orderHasFinish()
                }
                30 -> {
                    orderUserSign()
                }
                40 -> {
                    orderBusSign()
                }
                20 -> {
                    orderUnAck()
                }
                10 -> {
                    orderPause()
                }
            }
            // This runs after the status branch, so it overrides what the status methods set, e.g.
            // orderUnderway shows ivLive but a materials order hides it here.
            if (orderInfo != null && CategoryType.MATERIALS.type == orderInfo?.topCategoryId) {
                findViewById<LinearLayout>(R.id.llRefundInfo).setVisible(false)
                findViewById<RelativeLayout>(R.id.rlRefundMoney).setVisible(false)
                findViewById<RelativeLayout>(R.id.rlWorkTime).setVisible(false)
                findViewById<RelativeLayout>(R.id.rlWorkInfo).setVisible(false)
                findViewById<ImageView>(R.id.ivLive).setVisible(false)
            }
            // The discount and transport-fee rows are shown only when their amounts are positive.
            if (it.data?.discountAmount!! > 0) {
                findViewById<LinearLayout>(R.id.llDiscountAmount).setVisible(true)
                findViewById<TextView>(R.id.discountAmount).text ="¥${NumberUtils.formatDecimal(it.data!!.discountAmount!!, 2)}"
            }
            if (it.data?.transportFee!! > 0.0) {
                findViewById<LinearLayout>(R.id.llTransportFee).setVisible(true)
                findViewById<TextView>(R.id.tvTransportFee).text = "¥${NumberUtils.formatDecimal(it.data!!.transportFee, 2)}"
            }
        }, {
            showAPIError(it)
        })
    }
    /**
     * Shows the evaluation row and keeps one of its two buttons. A true result hides
     * btnCheckEvaluate, and false hides btnGoEvaluate.
     */
    private fun getEvaluateStatus() {
        addDisposable(
            EvaluateRepository.default?.getEvaluateStatus(orderId!!)?.subscribe({ eval ->
                findViewById<RelativeLayout>(R.id.rlEvaluate).visibility = View.VISIBLE
                if (eval.data!!) findViewById<Button>(R.id.btnCheckEvaluate).visibility = View.GONE else findViewById<Button>(R.id.btnGoEvaluate).visibility = View.GONE
            }, { e -> showAPIError(e) })
        )
    }

    /**
     * Ceiling division of seconds into minutes: 120 gives 2, 121 gives 3, 0 gives 0.
     */
    private fun secToMin(time:Long):Long{
        var minute = time/60
        if (time%60>0) minute++
        return minute
    }
    //未支付
    private fun orderNotPay() {
        // Only the icon is set here; the status text comes from the countdown ticks in
        // startTimerTask.
        findViewById<ImageView>(R.id.ivOrderStatus).setImageResource(R.drawable.dingdan)
    }
    //调度中
    private fun orderDispatch(){
        findViewById<ImageView>(R.id.ivOrderStatus).setImageResource(R.drawable.wajueji)
        findViewById<TextView>(R.id.tvOrderStatus).text = "调度中\n服务商正在赶来的路上"
        findViewById<LinearLayout>(R.id.clContact).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clOrderInfo).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutOptions).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnPay).visibility = View.GONE
        findViewById<TextView>(R.id.tvPayTitle).text = "总额实付款"
    }
    //进行中
    private fun orderUnderway(){
        findViewById<ImageView>(R.id.ivOrderStatus).setImageResource(R.drawable.wajueji)
        findViewById<TextView>(R.id.tvOrderStatus).text = "进行中\n订单进行中，服务商已开始服务"
        findViewById<LinearLayout>(R.id.clContact).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clOrderInfo).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutOptions).visibility = View.GONE
        findViewById<TextView>(R.id.tvPayTitle).text = "总额实付款"

        findViewById<ImageView>(R.id.ivLive).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlWorkInfo).visibility = View.VISIBLE
    }
    //已完成
    private fun orderHasFinish(){
        findViewById<ImageView>(R.id.ivOrderStatus).setImageResource(R.drawable.timer)
        findViewById<TextView>(R.id.tvOrderStatus).text = "订单已完成"
        findViewById<LinearLayout>(R.id.clContact).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clOrderInfo).visibility = View.VISIBLE
        // A finished order with payStatus 0 still owes money, so only the pay button stays in the
        // options bar and the evaluation row is hidden.
        if(orderInfo?.payStatus!=null && orderInfo?.payStatus == 0) { //待支付
            findViewById<LinearLayout>(R.id.layoutOptions).visible()
            findViewById<Button>(R.id.btnPay).visible()
            findViewById<Button>(R.id.btnSign).gone()
            findViewById<Button>(R.id.btnCancel).gone()
            findViewById<RelativeLayout>(R.id.rlEvaluate).gone()
        } else {
            findViewById<LinearLayout>(R.id.layoutOptions).gone()
            findViewById<RelativeLayout>(R.id.rlEvaluate).visible()
        }
        findViewById<TextView>(R.id.tvPayTitle).text = "总额实付款"

        findViewById<ImageView>(R.id.ivLive).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlWorkInfo).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llRefundInfo).visibility = View.VISIBLE
        // The total is drawn in grey, normal weight, once the order is finished.
        findViewById<TextView>(R.id.tvPay).setTextColor(ContextCompat.getColor(this, R.color.color777777))
        findViewById<TextView>(R.id.tvPay).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    }
    //已取消
    private fun orderCanceled(cancelType: Int){
        // A cancelled order hides the owner, contact, order-info and options sections.
        findViewById<ConstraintLayout>(R.id.clOwnerInfo).visibility = View.GONE
        findViewById<ImageView>(R.id.ivOrderStatus).setImageResource(R.drawable.dingdan)
        findViewById<LinearLayout>(R.id.clContact).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clOrderInfo).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutOptions).visibility = View.GONE
        findViewById<TextView>(R.id.tvPayTitle).text = "待支付"
        // Cancel types 1 to 4 each set their own reason text; any other value leaves tvOrderStatus
        // unchanged. Only type 2 also hides the collect entry.
        when (cancelType) {
            1 ->
                findViewById<TextView>(R.id.tvOrderStatus).text = "订单\n用户主动取消匹配"
            3 ->
                findViewById<TextView>(R.id.tvOrderStatus).text = "订单\n用户未能在规定时间内完成支付，订单自动取消"
            2 ->{
                findViewById<TextView>(R.id.tvOrderStatus).text = "订单\n暂无人接单，订单自动取消"
                findViewById<TextView>(R.id.tvCollect).visibility = View.GONE
            }
            4 ->
                findViewById<TextView>(R.id.tvOrderStatus).text = "订单\n服务商主动取消订单"

        }
    }
    //暂停中
    private fun orderPause(){
        findViewById<ImageView>(R.id.ivOrderStatus).setImageResource(R.drawable.wajueji)
        findViewById<TextView>(R.id.tvOrderStatus).text = "暂停中"
        findViewById<LinearLayout>(R.id.clContact).visible()
        findViewById<ConstraintLayout>(R.id.clOrderInfo).visible()
        findViewById<LinearLayout>(R.id.layoutOptions).gone()
        findViewById<Button>(R.id.btnPay).gone()
        findViewById<Button>(R.id.btnSign).gone()
        findViewById<TextView>(R.id.tvPayTitle).text = "总额应付款"
    }
    //待确认
    private fun orderUnAck(){
        findViewById<ImageView>(R.id.ivOrderStatus).setImageResource(R.drawable.wajueji)
        findViewById<TextView>(R.id.tvOrderStatus).text = "待确认"
        findViewById<LinearLayout>(R.id.clContact).gone()
        findViewById<ConstraintLayout>(R.id.clOrderInfo).visible()
        findViewById<LinearLayout>(R.id.layoutOptions).visible()
        findViewById<Button>(R.id.btnPay).gone()
        findViewById<Button>(R.id.btnSign).gone()
        findViewById<TextView>(R.id.tvPayTitle).text = "总额应付款"
    }
    //待用户签合同
    private fun orderUserSign(){
        findViewById<ImageView>(R.id.ivOrderStatus).setImageResource(R.drawable.wajueji)
        findViewById<TextView>(R.id.tvOrderStatus).text = "待签合同"
        findViewById<LinearLayout>(R.id.clContact).gone()
        findViewById<ConstraintLayout>(R.id.clOrderInfo).visible()
        findViewById<LinearLayout>(R.id.layoutOptions).visible()
        findViewById<Button>(R.id.btnPay).gone()
        findViewById<Button>(R.id.btnSign).visible()
        findViewById<TextView>(R.id.tvPayTitle).text = "总额应付款"
    }
    //待商户签合同
    private fun orderBusSign(){
        findViewById<ImageView>(R.id.ivOrderStatus).setImageResource(R.drawable.wajueji)
        findViewById<TextView>(R.id.tvOrderStatus).text = "待商户签合同"
        findViewById<LinearLayout>(R.id.clContact).gone()
        findViewById<ConstraintLayout>(R.id.clOrderInfo).visible()
        findViewById<LinearLayout>(R.id.layoutOptions).visible()
        findViewById<Button>(R.id.btnPay).gone()
        findViewById<Button>(R.id.btnSign).gone()
        findViewById<TextView>(R.id.tvPayTitle).text = "总额应付款"
    }

    private fun showCancelDialog() {
        var message = ""
        // Status 2 and status 6 get their own confirmation text; any other status opens the dialog
        // with an empty message.
        when (orderStatus) {
            2 -> message = "服务商正在赶来的路上，是否确认取消？"
            6 -> message = "是否确定取消本次订单？"
        }
        // Only the confirm button has a handler; "再等等" passes null and just closes the dialog.
        DialogUtil.twoButtonDialog(this, "确认取消？", message, "确认取消", "再等等",{
            cancel()
        }, null)
            .show()
    }

    private fun cancel() {
        // The countdown is stopped before the request so that its completion cannot fire a timeout
        // toast and a second reload while the cancel is in flight.
        timerTask?.dispose()
        OrderRepository.default?.cancel(orderId!!)?.subscribe({
            // A sound is played, a toast is shown, and the order is reloaded so the cancelled
            // layout appears.
            PlayerManager.default?.play("https://cdn.example/third/speech/20081213593672188928.mp3")
            showToast("订单已取消")
            getOrderInfo(orderId!!)
        }, {
            showAPIError(it)
        })
    }


    private fun startTimerTask(state:Int){
        // An order already past its expiry (counterTime below 1) gets no countdown.
        if (counterTime<1) return
        if(timerTask != null && !timerTask!!.isDisposed){
            timerTask?.dispose()
        }
        // interval(0, 1s) emits 0, 1, 2, … starting at once, and take(counterTime) stops after
        // counterTime items. For example, 603 produces 603 ticks showing 603 down to 1, then
        // completes about 602 seconds later.
        timerTask = Observable.interval(0,1, TimeUnit.SECONDS)
            .take(counterTime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                showToast("订单已超时")
                getOrderInfo(orderId!!)
            }
            .subscribe {
                // it is the tick index, so the first tick shows the full counterTime and the last
                // tick shows 1.
                countDownTime = counterTime-it
                findViewById<TextView>(R.id.tvOrderStatus).text = "待付款\n订单已匹配成功，请在${TimeUtils.formatMsToHM2(countDownTime)}内完成支付，超时订单将自动取消"

            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown and any disposables added through addDisposable are released so that no
        // callback touches the views after destroy.
        if(timerTask != null && !timerTask!!.isDisposed){
            timerTask?.dispose()
        }
        compositeDisposable.clear()
    }

    companion object {
        /**
         * Intent extra keys read by getData and onNewIntent.
         */
        const val ORDER_ID = "orderId"
        const val ORDER_STATUS = "orderStatus"
    }

    /**
     * Receives event-bus messages tagged "orderStatus" on the main thread.
     */
    @Subscriber(tag = "orderStatus", mode = ThreadMode.MAIN)
    fun onOrderStatus(message: String) {
        // A paid message sets status 3 and reloads. A settling message opens
        // EstimateOrderDetailActivity for the same order id. Any other text just reloads the
        // detail.
        when (message) {
            "订单已支付" -> {
                showToast("支付成功")
                orderStatus = 3
                getOrderInfo(orderId!!)
            }
            "订单结算中" -> {
                val bundle = Bundle()
                bundle.putString(EstimateOrderDetailActivity.ORDER_ID,orderId)
                start(EstimateOrderDetailActivity::class.java,bundle)
            }
            else -> getOrderInfo(orderId!!)
        }
    }
}
