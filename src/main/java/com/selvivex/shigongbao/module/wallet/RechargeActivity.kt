/*
 * Runs a wallet top-up screen: the user types an amount, ticks one of three payment methods in a
 * list, and the confirm button starts the path for that method. The bank card path asks the server
 * for an order and then collects a code through a dialog. The Alipay and WeChat paths hand back an
 * order number, through the onStartPay callback (read on the next resume) or through an EventBus
 * message, and queryPayStatus polls that number until the order status is 4. The chosen method
 * lives in payMethod and the card fields, which are overwritten by the server's default card, by a
 * card picked in BankCardActivity and by taps on the list. Every path that succeeds opens the
 * common result page and finishes this one.
 */
package com.selvivex.shigongbao.module.wallet

import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.RechargeMethodAdapter
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.printAPIError
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.data.repository.WalletRepository
import com.selvivex.shigongbao.interfaces.OnInputCaptchaCallBack
import com.selvivex.shigongbao.interfaces.OnPayCallBack
import com.selvivex.shigongbao.manager.PayManager
import com.selvivex.shigongbao.module.auth.CommonResultActivity
import com.selvivex.shigongbao.protocol.PayMethodProtocol
import com.selvivex.shigongbao.utils.AppUtils
import com.selvivex.shigongbao.utils.MoneyValueFilter
import com.selvivex.shigongbao.utils.disableIfNoInput
import com.selvivex.shigongbao.widget.RechargeCaptchaDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_recharge.*
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class RechargeActivity : BaseDefaultActivity() {
    /**
     * Created on the first initAdapter call and only notified after that, so the RecyclerView
     * keeps one adapter over the shared payMethodList.
     */
    private var adapter: RechargeMethodAdapter? = null
    /**
     * Holds at most the current status poll, because queryPayStatus clears it before adding a new
     * one.
     */
    private val compositeDisposable = CompositeDisposable()

    /*支付方式列表*/
    private val payMethodList = ArrayList<PayMethodProtocol>()
    /**
     * Pay type of the ticked list item: 0, 3 or 5, the values the confirm click branches on; the
     * default 0 matches the Alipay item built as selected.
     */
    var payMethod = 0
    var rechargeAmount = "0.00"
    /**
     * Order number from the Alipay start callback; onResume polls it once and then empties it.
     */
    private var orderId=""

    //银行卡信息
    var cardNumber=""
    /**
     * The card fields are filled by getDefaultBank or onActivityResult; cardId goes to the
     * recharge request and the code dialog, cardPhone goes to the dialog, and initAdapter cuts
     * cardNumber to its last four digits.
     */
    var cardId=""
    var cardPhone=""
    var bankName=""
    // Set when BankCardActivity hands back a card, so the resume that follows keeps it.
    private var cardPicked = false

    override fun initViews() {
        btnRechargeConfirm.disableIfNoInput(etRechargeAmt)
        // Registration lets the two @Subscriber methods below receive the WeChat order number and
        // the success tag.
        EventBus.getDefault().register(this)
        etRechargeAmt.filters= arrayOf<InputFilter>(MoneyValueFilter())
        rvPayList?.layoutManager = LinearLayoutManager(this)

        // The three payMethod checks are separate ifs, but payMethod holds one value, so at most
        // one payment path runs per click.
        RxClick.clicks(btnRechargeConfirm, object : OnClickListener {
            override fun onClick(view: View?) {
                rechargeAmount = StringUtil.getTxtString(etRechargeAmt)
                if (TextUtils.isEmpty(rechargeAmount) || rechargeAmount.toDouble() == 0.0) {
                    showToast("请输入充值金额")
                    return
                }
                if (rechargeAmount.toDouble()<0) {
                    showToast("请输入正确的充值金额")
                    return
                }

                if (payMethod==5){
                    if (cardNumber.isEmpty()){
                        showToast("请先绑定银行卡")
                        return
                    }
                    // Bank card path: the recharge result supplies bizOrderNo and tradeNo to the
                    // dialog along with cardId and phone, and the success page opens only when the
                    // dialog reports a non-blank first entry.
                    WalletRepository.getDefault()
                        ?.recharge(payMethod,rechargeAmount.toDouble(),cardId)
                        ?.subscribe(
                            { httpResult ->
                                val bizOrderNo=httpResult.data.bizOrderNo
                                val tradeNo=httpResult.data.tradeNo
                                // The label is bankName followed by the last four digits, e.g.
                                // "招商银行" and "7890" give "招商银行7890", which getBankIcon matches on
                                // 招商.
                                RechargeCaptchaDialog.showTradeCaptcha(this@RechargeActivity,rechargeAmount,
                                cardPhone, bankName + cardNumber,
                                getBankIcon(bankName + cardNumber),cardId,bizOrderNo,tradeNo,
                                object : OnInputCaptchaCallBack{
                                    override fun onCallBack(captcha: Array<out String>) {
                                        if (!captcha[0].isNullOrBlank()) {
                                            CommonResultActivity.start(
                                                this@RechargeActivity, true, "充值成功",
                                                "恭喜您成功充值${rechargeAmount.toDouble()}元", "我的钱包",
                                                null, "TAG_RECHARGE_SUCCESS",null,null)

                                            finish()
                                        }
                                    }
                                })
                            },
                            { t ->
                                showAPIError(t)
                            }
                        )
                }

                // Alipay path: the order number is only stored here, and the poll for it starts in
                // onResume when this page comes back to the front.
                if (payMethod==0){
                    if (!AppUtils.isAliPayInstalled(this@RechargeActivity)) {
                        ToastUtils.showLongToast(this@RechargeActivity, "请先安装支付宝")
                        return
                    }
                    // 支付宝充值
                    PayManager.getDefault().getRechargeParam(this@RechargeActivity,rechargeAmount.toDouble(),object : OnPayCallBack{
                        override fun onStartPay(orderNo: String) {
                            orderId=orderNo
                        }
                    })
                }

                if (payMethod==3){
                    // No order number is kept for this path; polling for it starts from
                    // onReceiveMsg.
                    PayManager.getDefault().weChatPay(this@RechargeActivity,2,rechargeAmount.toDouble(),"","",0)
                }
            }
        })
        initItemClick()
    }

    private fun initAdapter(cardName:String, method:Int = 0){
        if (cardNumber.isNotBlank() && cardNumber.length>4){
            // For example "6222021234567890" becomes "7890", and a number of four or fewer
            // characters is kept whole; the cut value is stored back, so a later call leaves it
            // unchanged.
            cardNumber=cardNumber.substring(cardNumber.length-4,cardNumber.length)
        }
        // List order fixes positions 0, 1, 2 to payType 0 (Alipay), 3 (WeChat) and 5 (bank card);
        // item clicks map position back to payType through this list. The given method (0 or 5)
        // is the one built as selected.
        val alipayItem = PayMethodProtocol("支付宝", 0, 0.0, method == 0)
        val wechatItem = PayMethodProtocol("微信", 3, 0.0, false)
        val bankCardItem = PayMethodProtocol("$cardName$cardNumber", 5, 0.0, method == 5)
        payMethodList.apply {
            this.clear()
            add(alipayItem)
            add(wechatItem)
            add(bankCardItem)
        }

        if (adapter==null){
            adapter=RechargeMethodAdapter(payMethodList)
            rvPayList?.adapter=adapter
        }else{
            adapter!!.notifyDataSetChanged()
        }
        // Matches the item built as selected.
        payMethod=method
    }

    private fun getDefaultBank(){
        WalletRepository.getDefault()?.defaultBank
            ?.subscribe(
                { protocol ->
                    val card=protocol.data
                    // A card without a bankCardId counts as no card: the number is cleared and the
                    // list is rebuilt with the generic label and Alipay ticked, because method
                    // defaults to 0.
                    if (card!=null&& !card.bankCardId.isNullOrBlank()){
                        bankName=card.bankName
                        cardNumber=card.bankNo
                        cardId=card.bankCardId
                        cardPhone=card.phone
                        // A bound default card becomes the active and the ticked method.
                        initAdapter(bankName, 5)
                    }else{
                        cardNumber=""
                        initAdapter("银行卡")
                    }
                },
                { t -> showAPIError(t) }
            )
    }

    private fun initItemClick() {
        rvPayList.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun SimpleOnItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
            }

            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                super.onItemChildClick(adapter, view, position)
                if (view?.id == R.id.ivPaySelectedStatus) {
                    // Fresh copies with isSelected false, so exactly one item ends up ticked;
                    // position indexes the same order as payMethodList, e.g. tapping position 2
                    // sets payMethod to 5.
                    val newList = ArrayList<PayMethodProtocol>()
                    for (item in payMethodList) {
                        newList.add(
                            PayMethodProtocol(
                                item.payName,
                                item.payType,
                                0.0,
                                false
                            )
                        )
                    }
                    newList[position].isSelected = true

                    // payMethodList is refilled in place rather than replaced, because the adapter
                    // was created with this same list object.
                    payMethodList.clear()
                    for (item in newList) {
                        payMethodList.add(
                            PayMethodProtocol(
                                item.payName,
                                item.payType,
                                0.0,
                                item.isSelected
                            )
                        )
                    }
                    // This adapter is the listener's parameter, the one that was clicked, and it
                    // shadows the field.
                    adapter?.notifyDataSetChanged()
                    payMethod = newList[position].payType
                }else if (view?.id==R.id.tv_select_other){
                    val intent = Intent(this@RechargeActivity, BankCardActivity::class.java)
                    // The picked card comes back in onActivityResult under REQUEST_BANK_INFO.
                    startActivityForResult(intent, REQUEST_BANK_INFO)
                }
            }

        })

    }

    override fun getData() {

    }

    override fun getLayoutResID(): Int = R.layout.activity_recharge

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_BANK_INFO && resultCode== Activity.RESULT_OK){
            data?.let {
                bankName = it.getStringExtra(BankCardActivity.BANK_NAME)?:""
                cardNumber = it.getStringExtra(BankCardActivity.BANK_CARD_NUMBER)?:""
                cardId = it.getStringExtra(BankCardActivity.BANK_CARD_ID)?:""
                cardPhone=it.getStringExtra(BankCardActivity.PHONE)?:""
                // Extras missing from the result become "", and the list is rebuilt only when a
                // card number came back; the picked card becomes the active method.
                if (cardNumber.isNotBlank()){
                    initAdapter(bankName, 5)
                    cardPicked = true
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the pay list and payMethod are rebuilt from the server's
        // default card each time the page comes back to the front, except right after a card was
        // picked, which the default card would replace.
        if (cardPicked) cardPicked = false else getDefaultBank()
        // Emptied after one poll so that later resumes do not poll the same order again.
        if (!TextUtils.isEmpty(orderId)){
            queryPayStatus(orderId)
            orderId=""
        }
    }

    private fun queryPayStatus(orderId: String) {
        if (orderId.isBlank()) {
            return
        }
        // Clearing disposes any earlier poll, so a second order number, e.g. from a repeated
        // WeChat event, does not leave two polls running.
        compositeDisposable.clear()
        // Each round waits one second before delivering the status, and repeat subscribes again,
        // up to five requests in all. takeUntil passes on the first item with status 4 and then
        // stops, so the success page opens once. If no round reaches 4, the poll ends with no
        // message, and errors are only logged.
        val disposable = WalletRepository.getDefault()?.queryPayStatus(orderId, 6)
            ?.delay(1, TimeUnit.SECONDS)  //延迟1秒发送事件
            ?.repeat(5) //只循环5次
            ?.takeUntil(Predicate { it.data.orderStatus == 4 })  //停止轮询条件
            ?.subscribe(
                { protocol ->
                    if (protocol.data.orderStatus == 4) {
                        CommonResultActivity.start(this, true, "充值成功",
                        "恭喜您成功充值${rechargeAmount.toDouble()}元", "我的钱包",null,
                            "TAG_RECHARGE_SUCCESS",null,null)
                        finish()
                    }
                },
                { t -> printAPIError(t) }
            )!!
        compositeDisposable.add(disposable)

    }

    //微信支付回调
    @Subscriber(mode = ThreadMode.MAIN, tag = "weChatPayParam")
    fun onReceiveMsg(orderId:String) {
        // Delivered on the main thread, so the poll and any finish run there.
        queryPayStatus(orderId)
    }

    /*充值成功，销毁页面*/
    @Subscriber(mode = ThreadMode.MAIN, tag = "TAG_RECHARGE_SUCCESS")
    fun onRechargeSuccess(any: Any) {
        // Closes this page whenever this tag is posted; it is the same tag passed to
        // CommonResultActivity.start on success.
        finish()
    }

    companion object{
        /**
         * Request code that onActivityResult matches to accept a card from BankCardActivity.
         */
        const val REQUEST_BANK_INFO=99
    }
}


/**
 * Substring tests run in order and the first hit wins: "中国农业银行1234" hits 农业 and gets the nongye
 * logo, and a label with none of the keywords gets the default logo.
 */
fun getBankIcon(bankName: String): Int {
    return when {
        bankName.contains("招商") -> R.drawable.logo_zhaoshang
        bankName.contains("建设") -> R.drawable.logo_jianshe
        bankName.contains("农业") -> R.drawable.logo_nongye
        bankName.contains("工商") -> R.drawable.logo_gongshang
        bankName.contains("中国银行") -> R.drawable.logo_zhongguo
        else -> R.drawable.logo_bank_default
    }
}
