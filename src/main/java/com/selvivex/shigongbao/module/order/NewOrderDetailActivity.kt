/*
 * Shows the details of one rental order, identified by an order id passed in the launching intent,
 * and lets the user act on it. getOrderInfo loads an OrderDetailResponse through OrderRepository,
 * stores it in orderDetailInfo and hands it to refreshUI, which rebuilds the header, business
 * card, goods, amount rows and action buttons. Action buttons carry string tags that
 * onOptionButtonClicked routes to cancel, confirm, sign, pay, buy-again, delete or call handlers.
 * After a cancel or confirm succeeds, the order is reloaded, and the same reload runs when an
 * EventBus event tagged "orderStatus" or "refreshOrder" arrives. Chat, call, live and collect
 * actions read orderDetailInfo, so they do nothing until the first load has succeeded.
 */
package com.selvivex.shigongbao.module.order

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConference
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.ListDataAdapter
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.bean.ListItemBean
import com.selvivex.shigongbao.data.repository.CompanyRepository
import com.selvivex.shigongbao.data.repository.InstallmentRepository
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.module.WebViewActivity
import com.selvivex.shigongbao.module.order.adapter.GoodsAttrAdapter
import com.selvivex.shigongbao.module.order.model.OrderDetailResponse
import com.selvivex.shigongbao.module.order.model.PayTimeType
import com.selvivex.shigongbao.module.wallet.CheckoutActivity
import com.selvivex.shigongbao.utils.AppUtils
import com.selvivex.shigongbao.utils.ChatUtils
import com.selvivex.shigongbao.utils.DialogUtil
import com.selvivex.shigongbao.utils.drawLeftDrawable
import com.selvivex.shigongbao.utils.drawTopDrawable
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.utils.setVisible
import com.selvivex.shigongbao.utils.visible
import com.selvivex.shigongbao.widget.DialogFactory
import com.selvivex.shigongbao.widget.OrderDetailHeaderStatusView
import com.selvivex.shigongbao.widget.OrderDetailHeaderTimerView
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_new_order_detail.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class NewOrderDetailActivity : BaseDefaultActivity() {
    companion object {
        const val PARAM_ORDER_ID = "order_id"
        /**
         * Puts the id under PARAM_ORDER_ID, the same key that initViews and onNewIntent read back.
         */
        fun start(context: Context, orderId: String) {
            val intent = Intent(context, NewOrderDetailActivity::class.java)
            intent.putExtra(PARAM_ORDER_ID, orderId)
            context.startActivity(intent)
        }
    }

    /**
     * Set from the intent in initViews and onNewIntent; it must be assigned before getData runs,
     * otherwise reading the lateinit property throws. A missing extra becomes an empty string.
     */
    private lateinit var orderId: String
    /**
     * Stays null until the first successful load; the click handlers and option actions check it
     * first.
     */
    var orderDetailInfo: OrderDetailResponse? = null
    /**
     * Mirrors the collected state shown on tvCollect and decides whether a tap collects or asks to
     * uncollect; only changeCollect writes it.
     */
    private var collectBusiness: Boolean = false
    /**
     * Holds whichever header view refreshStatus last created: the status view for STATUS orders,
     * the timer view otherwise.
     */
    var layoutOrderStatus: OrderDetailHeaderStatusView? = null
    var layoutOrderTimer: OrderDetailHeaderTimerView? = null

    override fun getData() {
        getOrderInfo(orderId)
    }

    /**
     * When the activity is reused for a new intent, it switches to the new order id and reloads
     * everything for it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        orderId = intent.getStringExtra(PARAM_ORDER_ID) ?: ""
        getOrderInfo(orderId)
    }

    override fun initViews() {
        orderId = intent.getStringExtra(PARAM_ORDER_ID) ?: ""
        titleBar.setTitleBarElevation(0f)
        goodsAttr.layoutManager = layoutManger
        goodsAttr.adapter = goodsAttrAdapter
        orderAmountDescRecyclerView.layoutManager = orderDescLayoutManager
        orderAmountDescRecyclerView.adapter = orderDescAdapter

        layoutMsg.onClick {
            orderDetailInfo?.let {
                ChatUtils.getInstance()
                    .chat(this, it.name, it.businessEasemobUserName)
            }
        }

        layoutCallBus.onClick {
            if (orderDetailInfo != null) {
                // The call goes ahead only once CALL_PHONE is granted; a denial shows a toast
                // asking the user to enable the permission.
                RxPermissions(this).request(android.Manifest.permission.CALL_PHONE).subscribe {
                    if (it) {
                        AppUtils.call(this, orderDetailInfo?.businessPhone)
                    } else {
                        showToast("请打开拨号权限")
                    }
                }
            }
        }
        layoutLive.onClick {
            live()
        }
        tvCollect.onClick {
            if (orderDetailInfo != null) {
                if (collectBusiness) {
                    alertCancelCollectBusiness()
                } else {
                    collectBusiness()
                }
            }
        }
        layoutConstructionLog.onClick {
            orderDetailInfo?.let {
                ConstructionLogActivity.start(this@NewOrderDetailActivity, it.constructionDesc)
            }
        }
    }

    private fun live() {
        // Asks the backend for the order's conference id and password, then queries the Hyphenate
        // conference manager with them. LiveActivity opens only when that lookup succeeds.
        val disposable = orderId?.let {
            OrderRepository.getDefault()
                ?.getConferenceInfo(it)
                ?.subscribe({
                    EMClient.getInstance().conferenceManager().getConferenceInfo(
                        it.data.conferenceId,
                        it.data.password,
                        object : EMValueCallBack<EMConference> {
                            override fun onSuccess(value: EMConference) {
                                orderId?.let {
                                    LiveActivity.start(this@NewOrderDetailActivity, it)
                                }
                            }

                            override fun onError(error: Int, errorMsg: String?) {
                                // The SDK callback is wrapped in runOnUiThread so that the toast
                                // is shown on the main thread.
                                runOnUiThread { showToast("对方尚未开启直播！") }
                            }

                        }
                    )
                }, { showAPIError(it) })
        }
        // Registered so the request can be disposed with the activity; this receives null if
        // OrderRepository.getDefault() returned null.
        addDisposable(disposable)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_new_order_detail
    }

    /**
     * A response with null data leaves the screen unchanged. Any error shows its message and
     * closes the activity, and this also applies to the reloads that follow cancel and confirm.
     */
    private fun getOrderInfo(orderId: String, showLoading: Boolean = true) {
        OrderRepository.getDefault()
            ?.getOrderDetail(orderId, showLoading)
            ?.subscribe({
                it.data?.let { data ->
                    orderDetailInfo = data
                    refreshUI(data)
                }
            }, {
                showToast(it.message)
                finish()
            })
    }

    /**
     * Makes the content visible only after data arrives. Each step reads the same response, and
     * none depends on another having run first.
     */
    private fun refreshUI(data: OrderDetailResponse) {
        layoutContent.visible()
        refreshBackground(data)
        refreshStatus(data)
        refreshBusiness(data)
        refreshConstructionLog(data)
        refreshProjectDate(data)
        refreshGoods(data)
        refreshOrderDetail(data)
        refreshOrderOptions(data)
    }

    private fun refreshBackground(data: OrderDetailResponse) {
        headerBackground.setImageResource(OrderDetailHelper.orderBackground(data.orderStatus))
    }

    /**
     * Clears the previous header before adding a new one, so a reload never stacks headers; any
     * earlier timer view has remove called on it first.
     */
    private fun refreshStatus(data: OrderDetailResponse) {
        layoutOrderTimer?.remove()
        layoutStatus.removeAllViews()
        val headerType = OrderDetailHelper.orderHeaderType(data.orderStatus)
        if (OrderHeaderType.STATUS === headerType) {
            val headerStatusView = OrderDetailHeaderStatusView(this)
            layoutOrderStatus = headerStatusView
            layoutStatus.addView(headerStatusView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            // needPay is true only when the order's payType equals PayTimeType.LATER.value.
            val needPay = PayTimeType.LATER.value == data.payType
            layoutOrderStatus?.updateOrderStatus(
                data.orderStatusDesc,
                data.orderStatusFullDesc,
                needPay,
                OrderDetailHelper.orderStatusIcon(data.orderStatus)
            )
        } else {
            val headerTimerView = OrderDetailHeaderTimerView(this)
            layoutOrderTimer = headerTimerView
            headerTimerView.setOnTimerListener(timerViewListener)
            layoutStatus.addView(headerTimerView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            // Remaining time is in seconds: expireTime minus the current epoch seconds. For
            // example, with an expireTime of 1_700_000_600 and currentTimeMillis of
            // 1_700_000_000_000, this gives 600. A negative result is passed on unchanged.
            layoutOrderTimer?.updateUI(
                OrderDetailHelper.orderTimerBackground(data.orderStatus),
                data.expireTime - System.currentTimeMillis() / 1000,
                data.orderStatusFullDesc
            )
        }
    }

    /**
     * The whole business card is hidden when the order has no businessId.
     */
    private fun refreshBusiness(data: OrderDetailResponse) {
        if (data.businessId.isNullOrEmpty()) {
            layoutBusinessInfo.gone()
        } else {
            layoutBusinessInfo.visible()
            tvBusinessName.text = data.name.toString()
            GlideUtils.loadAvatar(this, data.headUrl, ivAvatar)
            // With live available, three icons sit above their labels; without it, the live entry
            // is hidden and the remaining two icons sit to the left.
            if (OrderDetailHelper.showLive(data.orderStatus) && data.live) {
                layoutLive.visible()
                ivMsg.drawTopDrawable(ResourcesCompat.getDrawable(resources, R.mipmap.icon_chat_msg, null))
                ivCall.drawTopDrawable(ResourcesCompat.getDrawable(resources, R.mipmap.icon_chat_call, null))
                ivLive.drawTopDrawable(ResourcesCompat.getDrawable(resources, R.mipmap.icon_chat_live, null))
            } else {
                layoutLive.gone()
                ivMsg.drawLeftDrawable(ResourcesCompat.getDrawable(resources, R.mipmap.icon_chat_msg, null))
                ivCall.drawLeftDrawable(ResourcesCompat.getDrawable(resources, R.mipmap.icon_chat_call, null))
            }
            changeCollect(data.businessCollected)
        }
    }

    /**
     * Keeps the flag, the icon and the label in step, so the next tap on tvCollect takes the
     * opposite action.
     */
    private fun changeCollect(collected: Boolean) {
        collectBusiness = collected
        if (collected) {
            tvCollect.drawLeftDrawable(ResourcesCompat.getDrawable(resources, R.mipmap.icon_collected, null))
            tvCollect.text = "已收藏"
        } else {
            tvCollect.drawLeftDrawable(ResourcesCompat.getDrawable(resources, R.mipmap.icon_uncollected, null))
            tvCollect.text = "未收藏"
        }
    }

    private fun refreshProjectDate(data: OrderDetailResponse) {
        joinProjectDate.text = "入场时间: ${data.rentStartDate}      退场时间: ${data.rentEndDate}"
        tvProjectAddress.text = "项目地址: ${data.fullAddress}"
    }

    /**
     * Both are created lazily on first access, which happens in initViews when they are attached
     * to goodsAttr.
     */
    private val goodsAttrAdapter by lazy { GoodsAttrAdapter() }
    private val layoutManger by lazy { GridLayoutManager(this, 2) }

    /**
     * Only the first goods entry is shown; an order with an empty goods list throws
     * IndexOutOfBoundsException here.
     */
    private fun refreshGoods(data: OrderDetailResponse) {
        goodsAttrAdapter.mData = data.goods[0].attrs
        priceHour.text = data.goods[0].priceDesc.toString()
        priceMonth.text = data.goods[0].monthPriceDesc.toString()
        spanPrice.text = data.goods[0].spanPriceDesc.toString()
        GlideUtils.load(this, data.goods[0].goodsImgUrl, goodsImage, R.mipmap.ic_logo)
    }

    private fun refreshConstructionLog(data: OrderDetailResponse) {
        // The entry point to ConstructionLogActivity appears only when the order has a
        // construction description.
        layoutConstructionLog.setVisible(data.constructionDesc != null)
    }

    private val orderDescAdapter by lazy { ListDataAdapter() }
    private val orderDescLayoutManager by lazy { LinearLayoutManager(this) }
    /**
     * Builds the amount rows in display order. Usage duration, remark, worked hours and paid time
     * are added only when non-null, while the fee, total, used amount, id and creation-time rows
     * are always present. The third ListItemBean argument is 0 for most rows, 1 for the discount
     * and 2 for the total.
     */
    private fun refreshOrderDetail(data: OrderDetailResponse) {
        val list = ArrayList<ListItemBean>()
        data.goods[0].quantityDesc?.let { usedHours ->
            list.add(ListItemBean("使用时长", usedHours, 0))
        }
        data.remark?.let {
            list.add(ListItemBean("备注", it, 0))
        }

        list.add(ListItemBean("服务费", data.fee, 0))
        list.add(ListItemBean("运费", data.transportFee, 0))
        list.add(ListItemBean("优惠价", data.discountAmount, 1))
        list.add(ListItemBean("合计", data.orderAmount, 2))

        data.workHours?.let {
            list.add(ListItemBean("已施工时长", it, 0))
        }
        list.add(ListItemBean("已消耗金额", data.usedAmount, 0))
        list.add(ListItemBean("订单号", data.orderId, 0))
        list.add(ListItemBean("创建时间", data.createTime, 0))
        data.paidTime?.let { payTime ->
            list.add(ListItemBean("付款时间", payTime, 0))
        }

        // The rows are passed to the adapter's addData on every refresh.
        orderDescAdapter.addData(list)
    }

    private fun refreshOrderOptions(data: OrderDetailResponse) {
        layoutOptions.removeAllViews()
        // A null paid flag counts as unpaid. The helper chooses the buttons from the order status
        // and that flag.
        val options = OrderDetailHelper.orderOptions(data.orderStatus, data.paid == true)
        if (!options.isNullOrEmpty()) {
            layoutOptions.visible()
            val layoutParams = OrderDetailHelper.buttonLayoutParam(this)
            for (option in options) {
                val button = option.button(this)
                layoutOptions.addView(button, layoutParams)
                // Each button's tag is converted to a string and compared against the
                // OrderOptionButton tags.
                button.onClick {
                    onOptionButtonClicked(it.tag.toString())
                }
            }
        } else {
            layoutOptions.gone()
        }
    }

    /**
     * A tag that matches none of the listed buttons is ignored.
     */
    private fun onOptionButtonClicked(type: String) {
        when (type) {
            (OrderOptionButton.CANCEL.tag) -> cancelOrder()
            (OrderOptionButton.SING.tag) -> gotoSign()
            (OrderOptionButton.CALL_SERVICE.tag) -> callService()
            (OrderOptionButton.PAY.tag) -> payOrder()
            (OrderOptionButton.BUY_AGAIN.tag) -> buyAgain()
            (OrderOptionButton.DELETE.tag) -> alertDelOrder()
            (OrderOptionButton.WAIT_CONFIRM.tag) -> cancelConfirmOrder()
        }
    }

    private fun cancelConfirmOrder(): Unit {
        orderDetailInfo?.let {
            DialogUtil.twoButtonDialog(
                this,
                "",
                "确认此订单?",
                "确认订单",
                "再等等",
                { confirmOrder() },
                null
            )
                ?.show()
        }
    }

    /*取消*/
    private fun cancelOrder() {
        orderDetailInfo?.let {
            val desc = OrderDetailHelper.cancelMessage(it.orderStatus)
            DialogUtil.twoButtonDialog(this, "确认取消？", desc, "确认取消", "再等等", { cancel() }, null)
                ?.show()
        }
    }

    /**
     * On success the order is reloaded so that the status and buttons reflect the cancellation.
     */
    private fun cancel() {
        orderId?.let {
            OrderRepository.getDefault()
                ?.cancel(it)
                ?.subscribe({
                    getOrderInfo(orderId)
                }, { showAPIError(it) })
        }
    }

    private fun confirmOrder() {
        orderId?.let {
            OrderRepository.getDefault()
                ?.confirmBusinessOrder(it)
                ?.subscribe({
                    getOrderInfo(orderId)
                }, { showAPIError(it) })
        }
    }

    /**
     * Checks the conditions in a fixed order and opens the first unmet step: account, then
     * identity verification (autonym), then project info. A null flag counts as unmet because only
     * true passes. Once all three are met, the web page at condition.url opens.
     */
    private fun gotoSign() {
        InstallmentRepository.getDefault()
            ?.checkPayCondition(orderId)
            ?.subscribe({
                it.data?.let { condition ->
                    if (condition.account != true) {
                        // 签条
                        DialogFactory.showUserSignDialog(this@NewOrderDetailActivity, orderId)
                    } else if (condition.autonym != true) {
                        // 认证
                        WebViewActivity.start(
                            this@NewOrderDetailActivity,
                            condition.url
                        )
                    } else if (condition.project != true) {
                        // 设置项目信息
                        FillProjectInfoActivity.start(this@NewOrderDetailActivity, orderId)
                    } else {
                        // 签条
                        WebViewActivity.start(
                            this@NewOrderDetailActivity,
                            condition.url
                        )
                    }
                }
            }, {
                showToast(it.message)
            })
    }

    private fun callService() {
        RxPermissions(this).request(android.Manifest.permission.CALL_PHONE).subscribe {
            if (it) {
                AppUtils.call(this, "4000000000")
            } else {
                showToast("请打开拨号权限")
            }
        }
    }

    /**
     * Passes the remaining seconds, calculated the same way as in the header timer, together with
     * the first goods entry's model to CheckoutActivity. A null receiverId becomes an empty
     * string.
     */
    private fun payOrder() {
        orderDetailInfo?.let {
            CheckoutActivity.start(
                this,
                it.orderAmountOriginal,
                it.expireTime - System.currentTimeMillis() / 1000,
                orderId,
                it.receiverId ?: "",
                it.payType,
                it.goods[0].goodsModel
            )
        }
    }

    private fun buyAgain() {
        orderDetailInfo?.let {
            // Starts a new order for the first goods entry; a null cityCode becomes an empty
            // string.
            OrderConfirmActivity.start(this, it.goods[0], cityCode = it.cityCode ?: "")
        }
    }

    /*显示删除*/
    private fun alertDelOrder() {
        // Here the confirm action is passed in the second listener slot, alongside the second
        // label, unlike the cancel dialogs, which pass it first.
        DialogUtil.twoButtonDialog(
            this, "确认删除订单?", "", "取消", "确认", null,
            { delOrder() }
        ).show()
    }

    /**
     * The screen closes once the deletion succeeds, because the order no longer exists; a failure
     * only shows a toast.
     */
    private fun delOrder() {
        orderId?.let {
            OrderRepository.getDefault()
                ?.deleteOrder(it)
                ?.subscribe({
                    finish()
                }, { showToast(it.message) })
        }
    }

    /*显示取消收藏*/
    private fun alertCancelCollectBusiness() {
        if (orderDetailInfo != null) {
            DialogUtil.twoButtonDialog(
                this, "提示", "取消收藏服务商？", "确认取消", "再等等",
                { cancelCollectBusiness() }, null
            ).show()
        }
    }

    /**
     * The local state changes only after the server call succeeds, so on failure the label keeps
     * its previous state.
     */
    private fun cancelCollectBusiness() {
        orderDetailInfo?.let {
            val disposable = CompanyRepository.getDefault()
                ?.deleteCollectedService(it.businessId)
                ?.subscribe({
                    changeCollect(false)
                }, { showAPIError(it) })
            addDisposable(disposable)
        }
    }

    private fun collectBusiness() {
        orderDetailInfo?.let {
            val disposable = CompanyRepository.getDefault()
                ?.collectBusiness(it.businessId)
                ?.subscribe({
                    changeCollect(true)
                }, { showAPIError(it) })
            addDisposable(disposable)
        }
    }

    /**
     * Main-thread EventBus handler; the status payload is ignored and the whole order is reloaded
     * from the server.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "orderStatus")
    fun onOrderStatusChanged(status: String) = getOrderInfo(orderId)

    @Subscriber(mode = ThreadMode.MAIN, tag = "refreshOrder")
    fun refreshOrder(status: String) = getOrderInfo(orderId)

    private val timerViewListener =
        object : OrderDetailHeaderTimerView.OnOrderDetailHeaderTimerListener {
            override fun onTimer(second: Long) {
            }

            // When the countdown ends, the screen closes after 1500 ms. The handler's callback
            // returns false, so only the posted runnable does anything.
            override fun onTimerComplete() {
                WeakRefHandler(Handler.Callback {
                    return@Callback false
                }).postDelayed({
                    finish()
                }, 1500)
            }
        }
}
