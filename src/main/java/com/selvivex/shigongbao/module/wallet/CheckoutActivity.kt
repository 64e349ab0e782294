/*
 * Runs the checkout screen for one order: it reads the order id, amount, countdown length,
 * receiver and order kind from the launch Intent, lets the user pick balance, Alipay, WeChat, a
 * saved bank card or installments, and starts the matching payment. checkPayType and the card
 * item-click listener keep the radio buttons and the card list's check flags exclusive of each
 * other, while currentSelectPayType records what the pay button will do. Balance and card payments
 * first fetch pay info, then show a captcha dialog. After that dialog, or after returning from
 * Alipay or WeChat, queryPayStatus polls the order until it reports status 4 and closes the
 * screen. A countdown started in getData closes the screen when time runs out, and back or close
 * asks for confirmation through cancelDialog.
 */
package com.selvivex.shigongbao.module.wallet

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.PayMethodAdapter
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.printAPIError
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.data.repository.WalletRepository
import com.selvivex.shigongbao.interfaces.OnInputCaptchaCallBack
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.manager.PayManager
import com.selvivex.shigongbao.module.installment.CreditInstallmentActivity
import com.selvivex.shigongbao.protocol.BankCardProtocol
import com.selvivex.shigongbao.utils.AppUtils
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.utils.visible
import com.selvivex.shigongbao.widget.PayCaptchaDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_checkout.*
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class CheckoutActivity : BaseDefaultActivity() {

    /**
     * Intent keys shared by start and the readers in initViews, startTimerTask, initCancelDialog
     * and queryPayStatus; a key changed in one place but not the others makes the reader fall back
     * to its default.
     */
    companion object {
        private const val INTENT_PAY_TIME = "intent_pay_time"
        private const val INTENT_ID = "intent_extra_id"
        private const val INTENT_MONEY = "intent_extra_money"
        private const val INTENT_RECEIVER_ID = "intent_extra_receiver_id"
        private const val INTENT_TIMER = "intent_extra_timer"
        private const val INTENT_ORDER_NAME = "intent_extra_order_name"
        private const val INTENT_FROM_PAGE = "intent_extra_from_page"

        /**
         * @param receiver   收款人id
         * @param orderName 订单标题
         */
        @JvmStatic
        fun start(
            context: Context,
            money: Double,
            timer: Long,
            orderId: String?,
            receiver: String,
            payTime: Int = 0,
            orderName: String = "",
            fromPage: Int = 0
        ) {
            // orderId may be null; initViews and queryPayStatus turn a missing id into an empty
            // string. fromPage is read back as orderType, so callers should pass an OrderType
            // value.
            val intent = Intent(context, CheckoutActivity::class.java)
            intent.putExtra(INTENT_PAY_TIME, payTime)
            intent.putExtra(INTENT_MONEY, money)
            intent.putExtra(INTENT_TIMER, timer)
            intent.putExtra(INTENT_ID, orderId)
            intent.putExtra(INTENT_RECEIVER_ID, receiver)
            intent.putExtra(INTENT_ORDER_NAME, orderName)
            intent.putExtra(INTENT_FROM_PAGE, fromPage)
            context.startActivity(intent)
        }
    }

    enum class PayType {
        ALIPAY, WECHAT, BALANCE, BANK_CARD,INSTALLMENT
    }

    /**
     * 支付时间
     */
    enum class PayTime(val value: Int) {
        /**
         * payTime 0 (AHEAD) starts the countdown in getData; 1 (LATER) is the only value that
         * shows the installment row in initViews.
         */
        AHEAD(0), LATER(1);
    }

    /**
     * The values are compared with orderType, and queryPayStatus maps them to a query type: 2
     * gives 7, 1 gives 6, anything else gives 4.
     */
    enum class OrderType(val value: Int) {
        ALL_INSTALLMENT(2), //全部一次性支付
        INSTALLMENT_DETAIL(1), //分期订单
        ORDER(0);  //普通订单
    }

    /**
     * Copy of the INTENT_PAY_TIME extra, checked in initViews and getData.
     */
    private var payTime = 0
    private lateinit var payId: String
    /**
     * Holds the INTENT_FROM_PAGE extra and is sent with every pay, pay-info and cancel request.
     */
    private var orderType = OrderType.ORDER.value
    /**
     * Assigned only in initCancelDialog; the countdown checks isInitialized before writing to it.
     */
    private lateinit var tvDialogContent: TextView
    /**
     * Filled from the balance request in getData; until that answers it stays 0.0, so the balance
     * check refuses any positive amount.
     */
    var walletBalance = 0.0
    var selectedCard: BankCardProtocol.BankCardVOListBean? = null
    private var payAdapter: PayMethodAdapter? = null
    /**
     * One flag per card in the adapter list, in the same order; getCardList rebuilds it with all
     * false each time the list loads.
     */
    private var bankCardCheckStatus = ArrayList<Boolean>()
    private val compositeDisposable = CompositeDisposable()
    private var cancelDialog: AlertDialog? = null
    private var timerDisposable: Disposable? = null
    private var orderName = ""
    /**
     * Decides which branch the pay button runs. It starts as BALANCE even before the wallet row is
     * tapped.
     */
    private var currentSelectPayType = PayType.BALANCE
    /**
     * Set once an external app or captcha payment has been started, and not cleared in this class,
     * so every later onStart polls the order again.
     */
    private var isCheckPayStatus = false

    override fun initViews() {
        payId = intent.getStringExtra(INTENT_ID) ?: ""
        payTime = intent.getIntExtra(INTENT_PAY_TIME, 0)
        orderType = intent.getIntExtra(INTENT_FROM_PAGE, 0)
        orderName = intent.getStringExtra(INTENT_ORDER_NAME) ?: ""
        titleBar.setTitleBarElevation(0f)
        tvOrderName.text = orderName
        if (PayTime.LATER.value == payTime){
            rlInstallment.visible()
        }else{
            rlInstallment.gone()
        }
        // Builds the amount label as a small ¥ sign (18dp) followed by the formatted amount
        // (34dp), both from the INTENT_MONEY extra.
        tvPayMoney.text = SpanUtils().append("¥").setFontSize(18, true)
            .append("${NumberUtils.format(intent.getDoubleExtra(INTENT_MONEY, 0.0).toString())}")
                .setFontSize(34, true).create()

        //初始化银行卡列表
        recyclerView?.layoutManager = LinearLayoutManager(this)
        payAdapter = PayMethodAdapter(ArrayList())
        recyclerView?.adapter = payAdapter

        // Card rows report taps through the adapter's child-click callback; only onItemChildClick
        // carries logic, and SimpleOnItemChildClick is an empty override.
        recyclerView.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun SimpleOnItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                // Clears every card flag, then marks the tapped position, so only one card shows
                // as checked.
                bankCardCheckStatus = ArrayList(bankCardCheckStatus.map { false })
                bankCardCheckStatus[position] = true
                payAdapter?.setCheckStatus(bankCardCheckStatus)
                // Called with all defaults false, checkPayType unchecks the four radio buttons but
                // skips its card-reset branch, so the card flag just set survives.
                checkPayType()
                //保存银行卡信息
                currentSelectPayType = PayType.BANK_CARD
                // The tapped item is cast to the card bean and kept for the BANK_CARD branch of
                // the pay button, which reads its id, phone, bank name and number.
                selectedCard = adapter?.getItem(position) as BankCardProtocol.BankCardVOListBean
            }
        })
        RxClick.clicks(titleBar.findViewById<FrameLayout>(R.id.fl_close_page), object : OnClickListener{
            override fun onClick(v: View?) {
                // The close button and the back key both open the same confirmation dialog instead
                // of leaving at once.
                cancelDialog?.show()
            }
        })
        RxClick.clicks(rlWallet, object : OnClickListener{
            override fun onClick(v: View?) {
                checkPayType(balance = true)
                btnPay.text = "确认支付"
                currentSelectPayType = PayType.BALANCE
            }
        })

        RxClick.clicks(rlAliPay, object : OnClickListener{
            override fun onClick(v: View?) {
                checkPayType(alipay = true)
                btnPay.text = "确认支付"
                currentSelectPayType = PayType.ALIPAY
            }
        })

        RxClick.clicks(rlWechatPay, object : OnClickListener{
            override fun onClick(v: View?) {
                checkPayType(wechatPay = true)
                btnPay.text = "确认支付"
                currentSelectPayType = PayType.WECHAT
            }
        })
        rlInstallment.onClick {
            checkPayType(installment = true)
            btnPay.text = "分期支付"
            currentSelectPayType = PayType.INSTALLMENT
        }

        RxClick.clicks(layoutPayMethod, object : OnClickListener{
            override fun onClick(v: View?) {
                // layoutPayMethod is visible only when getCardList finds no cards. When this
                // activity comes back to the foreground, onStart reloads the list.
                this@CheckoutActivity.start(BankCardActivity::class.java)
            }
        })
        RxClick.clicks(btnPay, object : OnClickListener{
            override fun onClick(v: View?) {
                // Both values are read from the Intent at tap time; receiverId is used only by the
                // WeChat branch.
                val receiverId = intent.getStringExtra(INTENT_RECEIVER_ID)
                val payAmount = intent.getDoubleExtra(INTENT_MONEY, 0.0)
                when (currentSelectPayType) {
                    PayType.ALIPAY -> {
                        if (!AppUtils.isAliPayInstalled(this@CheckoutActivity)) {
                            ToastUtils.showLongToast(this@CheckoutActivity, "请先安装支付宝")
                        } else {
                            // For Alipay and WeChat the flag is set right after the call, so that
                            // returning to this screen triggers onStart's status poll.
                            PayManager.getDefault().getPayParam(this@CheckoutActivity, payId, orderType)
                            isCheckPayStatus = true
                        }
                    }
                    PayType.WECHAT -> {
                        if (!AppUtils.isWeixinAvilible(this@CheckoutActivity)) {
                            ToastUtils.showLongToast(this@CheckoutActivity, "请先安装微信")
                        } else {
                            PayManager.getDefault().weChatPay(this@CheckoutActivity, 1, payAmount, payId, receiverId, orderType)
                            isCheckPayStatus = true
                        }
                    }
                    PayType.BALANCE -> {
                        // Strict comparison: an amount of 100.0 against a balance of 80.0 shows
                        // the toast and returns from onClick, while an equal balance is allowed
                        // through.
                        if (payAmount > walletBalance){
                            showToast("余额不足，请更换其他支付方式")
                            return
                        }
                        val mobile = AccountManager.getDefault().mobile
                        //发送验证码
                        addDisposable(
                            OrderRepository.getDefault()?.getPayInfo(payId, 6, orderType, "")
                                ?.subscribe(
                                    Consumer {
                                        // The dialog receives the bizOrderNo and tradeNo from the
                                        // pay-info response and, on a non-empty callback, polling
                                        // starts at once rather than waiting for onStart.
                                        PayCaptchaDialog.showTradeCaptcha(
                                            this@CheckoutActivity,
                                            payId = payId,
                                            payType = 6,
                                            orderType = orderType,
                                            amount = payAmount.toString(),
                                            phone = mobile,
                                            payMethodName = "余额",
                                            bankIcon = -1,
                                            methodId = "",
                                            bizOrderNo = it.data.bizOrderNo,
                                            tradeNo = it.data.tradeNo,
                                            callBack = object: OnInputCaptchaCallBack {
                                                override fun onCallBack(callBackArgs: Array<String>) {
                                                    if (callBackArgs.isNotEmpty()){
                                                        isCheckPayStatus = true
                                                        queryPayStatus()
                                                    }
                                                }
                                            })
                                    },
                                    Consumer { this@CheckoutActivity.showAPIError(it) }
                                )
                        )
                    }
                    PayType.BANK_CARD -> {
                        addDisposable(
                            OrderRepository.getDefault()
                                ?.getPayInfo(payId, 5, orderType, selectedCard?.bankCardId)
                                ?.subscribe(
                                    Consumer {
                                        // Joins the bank name with the card number minus its
                                        // asterisks; for example, ABC with ****1234 gives ABC1234,
                                        // which is both shown as the method name and passed to
                                        // getBankIcon.
                                        val bankName = selectedCard?.bankName + selectedCard?.bankCardNo?.replace("*", "")
                                        PayCaptchaDialog.showTradeCaptcha(
                                            this@CheckoutActivity,
                                            payId = payId,
                                            payType = 5,
                                            orderType = orderType,
                                            amount = payAmount.toString(),
                                            phone = selectedCard?.phone!!,
                                            payMethodName = bankName,
                                            bankIcon = getBankIcon(bankName),
                                            methodId = selectedCard?.bankCardId!!,
                                            bizOrderNo = it.data.bizOrderNo,
                                            tradeNo = it.data.tradeNo,
                                            callBack = object: OnInputCaptchaCallBack {
                                                override fun onCallBack(callBackArgs: Array<String>) {
                                                    if (callBackArgs.isNotEmpty()){
                                                        isCheckPayStatus = true
                                                        queryPayStatus()
                                                    }
                                                }
                                            })
                                    },
                                    Consumer { this@CheckoutActivity.showAPIError(it) }
                                )
                        )
                    }
                    PayType.INSTALLMENT -> {
                        // Installment payment is handed to another screen, and this one finishes
                        // immediately without polling.
                        CreditInstallmentActivity.start(this@CheckoutActivity, payId)
                        finish()
                    }
                }
            }
        })
        // Builds the dialog after the listeners above so that cancelDialog is non-null by the time
        // close or back can be pressed.
        initCancelDialog()
    }

    override fun onStart() {
        super.onStart()
        // Catches the return from the Alipay or WeChat app, where the result is only known by
        // asking the server.
        if (isCheckPayStatus){
            queryPayStatus()
        }
        // Runs on every onStart, so cards added in BankCardActivity appear when the user comes
        // back.
        getCardList()
    }

    private fun checkPayType(
        alipay: Boolean = false,
        wechatPay: Boolean = false,
        balance: Boolean = false,
        installment: Boolean = false
    ) {
        // Each radio button is set from its own argument, so passing one true unchecks the other
        // three.
        rbAliPay.isChecked = alipay
        rbWechatPay.isChecked = wechatPay
        rblWallet.isChecked = balance
        rbInstallment.isChecked = installment
        // Any non-card choice clears all card flags; a call with no true argument leaves them
        // alone.
        if (alipay || wechatPay || balance || installment) {
            bankCardCheckStatus = ArrayList(bankCardCheckStatus.map { false })
            payAdapter?.setCheckStatus(bankCardCheckStatus)

        }
    }

    private fun getCardList() {
        addDisposable(
            WalletRepository.getDefault()?.getBankList()
                ?.subscribe(
                    Consumer {
                        // When the list is empty or missing, only the add-card entry is shown, and
                        // the adapter keeps whatever data it already had.
                        if (it.data != null && it.data?.bankCardVOList?.isNotEmpty() == true) {
                            layoutPayMethod.visibility = View.GONE
                            bankCardCheckStatus = ArrayList(it.data?.bankCardVOList!!.map { false })
                            payAdapter?.setNewData(it.data?.bankCardVOList)
                            payAdapter?.setCheckStatus(bankCardCheckStatus)
                        } else {
                            layoutPayMethod.visibility = View.VISIBLE
                        }
                    },
                    Consumer {
                        showAPIError(it)
                    }
                )
        )
    }

    override fun getData() {
        //获取钱包余额
        addDisposable(
            WalletRepository.getDefault()?.getWalletBalance()
                ?.subscribe(
                    Consumer {
                        walletBalance = it.data
                        tvWalletBalance.text = "余额：${NumberUtils.format(it.data.toString())}"
                    },
                    Consumer { showAPIError(it) }
                )
        )
        // Only AHEAD orders count down; LATER orders never start the timer.
        if (payTime == 0){
            //计算需要的时间间隔
            startTimerTask()
        }
    }


    private fun startTimerTask() {
        // counterTime is the INTENT_TIMER extra; at 0 or below no timer starts, and the screen
        // never closes on its own.
        val counterTime = intent.getLongExtra(INTENT_TIMER, 0)
        if (counterTime > 0) {
            // Emits 0, 1, 2, and so on, once a second, limited to counterTime items; with
            // counterTime 5, the label shows 5, 4, 3, 2, 1 and then completes.
            timerDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .take(counterTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // On completion it waits another second, then toasts and finishes the
                    // activity.
                    Handler().postDelayed({
                        showToast("订单已超时取消！")
                        this@CheckoutActivity.finish()
                    }, 1000)
                }
                .subscribe { sec ->
                    val time = counterTime - sec
                    tvCountTime.text = "支付剩余时间:${TimeUtils.formatMsToHM(time)}"
                    if (this::tvDialogContent.isInitialized){
                        tvDialogContent.text = "订单在${TimeUtils.formatMsToHM2(time)}内未支付将被取消，请尽快完成支付"
                    }
                }
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside it or by back, so only its two buttons
     * close it.
     */
    private fun initCancelDialog() {
        val builder = AlertDialog.Builder(this)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_two_button, null)
        builder.setView(contentView)
        cancelDialog = builder.create()
        cancelDialog?.setCanceledOnTouchOutside(false)
        cancelDialog?.setCancelable(false)
        val tvDialogTitle = contentView.findViewById<TextView>(R.id.tvDialogTitle)
        tvDialogTitle.text = "确认放弃支付吗？"
        tvDialogContent = contentView.findViewById(R.id.tvDialogContent)
        val btnLeft = contentView.findViewById<Button>(R.id.btnLeft)
        val btnRight = contentView.findViewById<Button>(R.id.btnRight)
        btnLeft.text = "放弃"
        btnRight.text = "继续支付"
        // Leaving sends pay(orderId, orderType) and finishes only on success; the empty error
        // consumer keeps the user on this screen if the request fails.
        btnLeft.setOnClickListener {
            cancelDialog?.dismiss()
            val orderId = intent.getStringExtra(INTENT_ID) ?: ""
            addDisposable(
                OrderRepository.getDefault()?.pay(orderId, orderType)?.subscribe(
                    Consumer {

                        finish()
                    },
                    Consumer { }
                )
            )
        }
        btnRight.setOnClickListener {
            cancelDialog?.dismiss()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes the back key press so that the activity is not closed without confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            cancelDialog?.show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutResID(): Int = R.layout.activity_checkout

    private fun queryPayStatus() {
        // Cancels any poll still running, so that starting a new one from the captcha callback or
        // onStart never leaves two polls at once.
        compositeDisposable.clear()
        val orderId = intent.getStringExtra(INTENT_ID) ?: ""
        val payType = when(orderType){
            OrderType.ALL_INSTALLMENT.value ->{
                7
            }
            OrderType.INSTALLMENT_DETAIL.value ->{
                6
            }
            else -> 4
        }
        // Each round queries, then delays the result 3 seconds, and repeat(5) allows at most five
        // rounds. takeUntil stops after the first response whose orderStatus is 4, passing that
        // one through. If none reaches 4, the polling ends silently and the screen stays open.
        compositeDisposable.add(
            OrderRepository.getDefault()?.queryPayStatus(orderId,payType)
                ?.delay(3, TimeUnit.SECONDS)
                ?.repeat(5)   //重复5次
                ?.takeUntil(Predicate {
                    it.data.orderStatus == 4
                })
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    Consumer {
                        if (it.data.orderStatus == 4){
                            showToast("支付成功")
                            this@CheckoutActivity.finish()
                        }
                    },
                    Consumer { this@CheckoutActivity.printAPIError(it) }
                )!!
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any status poll and the countdown so neither touches this activity's views after
        // it is destroyed.
        compositeDisposable.clear()
        timerDisposable?.let {
            if (!it.isDisposed) it.dispose()
        }
    }
}
