/*
 * Lets the user pick a machine from a category hierarchy, set lease terms and an address, and then
 * place a lease order. getData loads the top categories into tabs. Each tab loads its second-level
 * list, which is cached in subCategory, and the first entry of that list fetches a machine list
 * into a looping carousel. When the carousel stops, the centred item becomes selectedMachine and
 * the order amount is recalculated. getOrderInfo checks the address, the lease view values, the
 * pay type and the selected machine and turns them into an OrderProtocol. Both the detail button
 * and the order button use that result. State such as orderAddress, userInfo, amountProtocol and
 * the fee values is filled by asynchronous callbacks and read later when the user clicks.
 */
package com.selvivex.shigongbao.module.main.product

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.hyphenate.easeui.protocol.EaseCommonAddressProtocol
import com.hyphenate.easeui.ui.MapActivity
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.ScreenUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.GoodsAdapter
import com.selvivex.shigongbao.base.BaseDefaultFragment
import com.selvivex.shigongbao.constant.CategoryType
import com.selvivex.shigongbao.data.repository.AddressRepository
import com.selvivex.shigongbao.data.repository.DeviceRepository
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.interfaces.MyOptionListener
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.module.address.AddressManagerActivity
import com.selvivex.shigongbao.module.auth.PersonalAuthActivity
import com.selvivex.shigongbao.module.main.CalendarActivity
import com.selvivex.shigongbao.module.main.MainOrderDetailActivity
import com.selvivex.shigongbao.module.main.dialog.CustomerPriceDialog
import com.selvivex.shigongbao.module.order.MatchingOrderDetailActivity
import com.selvivex.shigongbao.module.order.model.GoodsAmountBean
import com.selvivex.shigongbao.module.order.model.OrderAmountCalRequest
import com.selvivex.shigongbao.module.order.model.OrderAmountCalResponse
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.MachineProtocol
import com.selvivex.shigongbao.protocol.MachineTypeProtocol
import com.selvivex.shigongbao.protocol.MachineTypeProtocol.Category
import com.selvivex.shigongbao.protocol.OrderProtocol
import com.selvivex.shigongbao.protocol.ProjectProtocol
import com.selvivex.shigongbao.protocol.ServiceFeeProtocol
import com.selvivex.shigongbao.protocol.UserInfoProtocol
import com.selvivex.shigongbao.protocol.order.OrderTypeInfoProtocol
import com.selvivex.shigongbao.utils.DialogUtil
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.visible
import com.selvivex.shigongbao.widget.DialogFactory
import com.selvivex.shigongbao.widget.LeaseRulePop
import com.selvivex.shigongbao.widget.ShadowContainer
import com.selvivex.shigongbao.widget.product.MechanicalLeaseView
import com.selvivex.shigongbao.widget.product.cs_price.CustomerPriceModel
import com.orhanobut.logger.Logger
import com.sunyuan.calendarlibrary.model.CalendarDay
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter
import com.yarolegovich.discretescrollview.transform.Pivot
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_main.*

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 机械租赁
 */
class MechanicalFragment : BaseDefaultFragment() {

    /**
     * Set by the upload_def_project event and set back to null by the signOut event.
     */
    private var project: ProjectProtocol? = null

    /**
     * Copied from postPayment in the order type info. The pay type row is shown only when this
     * flag and the lease view's isSupportLaterPay are both true.
     */
    private var supportLaterPayUser = false;

    /**
     * Set when the carousel stops on an item or when loadMachines picks the first item of a new
     * list. It becomes null when a machine list comes back empty or fails. getOrderInfo refuses to
     * build an order while it is null or has no goodsId.
     */
    var selectedMachine: MachineProtocol.DeviceProtocol? = null

    /**
     * The real list adapter. The carousel only sees it wrapped in infiniteScrollAdapter, and
     * onDestroy drops the reference.
     */
    private var adapter: GoodsAdapter? = null

    /**
     * 订单费用信息
     */
    private var amountProtocol: OrderAmountCalResponse? = null

    /**
     * Filled by each onStart. The address click reads its wallet fields, so a click before the
     * first response sees null and gets the open-wallet notice.
     */
    var userInfo: UserInfoProtocol? = null

    /**
     * Request code shared by both calendar launches. onActivityResult treats range and single-date
     * results the same way.
     */
    val REQUEST_INTENT = 1

    /**
     * Starts false and is set to true whenever a machine is selected. It is passed on to
     * formatPriceElement.
     */
    private var needSetText = false

    /**
     * serviceRate and transportFee keep 0.0 until getData's responses arrive, and they are only
     * handed on to the order detail screen.
     */
    var serviceRate = 0.0
    var transportFee = 0.0
    /**
     * Built on the first showAuthDialog call and reused after that.
     */
    private var authDialog: Dialog? = null
    /**
     * Reloaded on each onStart and passed to MapActivity as its list of common addresses.
     */
    var commonAddressList: List<EaseCommonAddressProtocol>? = null
    /**
     * addressId is copied into each order, and addressName is written into the address label when
     * getData runs.
     */
    private var addressId = ""
    private var addressName = ""
    /**
     * Wraps adapter so the carousel loops. Adapter positions it reports must go through
     * getRealPosition before they can index the data.
     */
    private var infiniteScrollAdapter: InfiniteScrollAdapter<GoodsAdapter.MyViewHolder>? = null
    /**
     * Top-level categories in tab order, so a tab's position indexes this list directly.
     */
    private var topCategory: List<Category> = mutableListOf()
    /**
     * Cache of second-level lists keyed by top category name, not id, so two top categories with
     * the same name would share one entry.
     */
    private var subCategory = HashMap<String, ArrayList<Category>>()
    /**
     * Path in the form "1-pid-cid", last built by setSec.
     */
    private var categoryPath: String = ""
    /**
     * Filled from the map screen result and sent with every order. clearUi does not reset it, so
     * the chosen address stays in place after an order is placed.
     */
    private var orderAddress = OrderProtocol.OrderAddress()//收货地址

    /**
     * Screen width in pixels, handed to the second-level row when it lays out its options.
     */
    private var width = 0

    override fun getLayoutResID(): Int {
        return R.layout.fragment_main
    }

    /**
     * Wires the click handlers, the carousel, the second-level row, the remark field and the lease
     * view listener, then starts loading the order type info that feeds the price options and the
     * later-pay flag.
     */
    override fun initViews(view: View) {

        initListener()
        width = ScreenUtils.getScreenWidth(activity)
        layoutSecTypeMachine.setDefTextColor(Color.WHITE)
        layoutSecTypeMachine.setSelctTextColor(Color.WHITE)
        initPickView()
        layoutSecTypeMachine.setOnItemClick(object : MyOptionListener {
            override fun onClick(position: Int) {
            }

            override fun onClick(merchineTypeBean: Category) {
                // A second-level item with pid 12 and cid 34 gives the path "1-12-34", which
                // getLast uses to fetch that category's machines.
                val path = "1-${merchineTypeBean.pid}-${merchineTypeBean.cid}"
                getLast(path)
            }

        })
        // After 700 ms the ScrollView jumps to the bottom so the remark field stays visible while
        // the keyboard opens, and focus is requested if it is missing. Returning false lets the
        // EditText handle the touch as usual.
        etRemark.setOnTouchListener { _, _ ->
            Handler().postDelayed({
                svMain.fullScroll(ScrollView.FOCUS_DOWN)
                if (etRemark.isFocused) {
                } else {
                    etRemark.requestFocus()
                }
            }, 700)
            false
        }

        // Past 70 characters only the toast is shown and the counter keeps its last value; this
        // watcher does not shorten the text.
        etRemark.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (etRemark.length() > 70) {
                    showToast("最多只能输入70个字符")
                } else {
                    tvRemarkCount.text = etRemark.length().toString() + "/70个字"
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        mechanicalLeaseView.setListener(mechanicalLeaseListener)
        initOrderTypeInfo()
    }

    /**
     * The response is turned into the customer price options.
     */
    private fun initOrderTypeInfo() {
        OrderRepository.getDefault()?.getOrderTypeInfo()
            ?.subscribe(object : Consumer<BaseProtocol<OrderTypeInfoProtocol>> {
                override fun accept(baseProtocol: BaseProtocol<OrderTypeInfoProtocol>?) {
                    baseProtocol?.data?.let { data ->
                        val models = mutableListOf<CustomerPriceModel>()
                        // Each preset becomes an Int through Float, so a preset of 150.8 gives
                        // 150. A custom option is appended last, and item 0 is preselected. With
                        // no presets, item 0 is the custom option itself.
                        data.presetPrice.forEach {
                            val model = CustomerPriceModel()
                            model.price = it.toFloat().toInt()
                            models.add(model)
                        }
                        val customModel = CustomerPriceModel()
                        customModel.isCustom = true
                        models.add(customModel)
                        models[0].isSelected = true
                        mechanicalLeaseView.setCustomerPriceData(models, "")
                        // The later-pay flag is known only here, so the pay type row is
                        // re-evaluated right after it is stored.
                        supportLaterPayUser = data.postPayment
                        hideOrShowPayType()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    showAPIError(t)
                }
            })
    }

    /**
     * Called again whenever the lease order type or the machine changes, because the lease view's
     * isSupportLaterPay depends on them.
     */
    fun hideOrShowPayType() {
        val supportLaterPay = mechanicalLeaseView.isSupportLaterPay
        if (supportLaterPayUser && supportLaterPay) {
            llPayType.visible()
        } else {
            llPayType.gone()
        }
    }

    private val mechanicalLeaseListener = object : MechanicalLeaseView.MechanicalLeaseListener {
        override fun onSelectDateClick() {
            // Range selection. The single-date variant below adds CALENDAR_TYPE, and both results
            // return under REQUEST_INTENT.
            startActivityForResult(Intent(activity, CalendarActivity::class.java), REQUEST_INTENT)
            activity?.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_silent)
        }

        override fun onSelectSingleDateClick() {
            val intent = Intent(activity, CalendarActivity::class.java)
            intent.putExtra(CalendarActivity.CALENDAR_TYPE, CalendarActivity.TYPE_SINGLE)
            startActivityForResult(intent, REQUEST_INTENT)
            activity?.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_silent)
        }

        // Passes false so that only the amount request runs, without formatPriceElement.
        override fun onLeaseTimeLengthChanged(type: Int, value: Float) {
            // 时长大于0时，更新订单金额
            if (value > 0.0f) {
                calcOrderAmountSum(false)
            }
        }

        override fun onCustomerPriceClick(customPrice: Int) {
            // The dialog opens with the current custom price. Confirming writes the chosen price
            // back into the lease view, and cancelling changes nothing.
            CustomerPriceDialog(requireContext(), customPrice)
                .setPositiveButton { price ->
                    mechanicalLeaseView.setCustomerPriceValue(price)
                }
                .setNegativeButton {

                }
                .show()
        }

        override fun onHelpClick(type: Int) {
            LeaseRulePop(activity).showPopupWindow()
        }

        // getOrderInfo runs its full validation first, so a missing address or machine shows its
        // toast and the detail screen does not open.
        override fun onOrderDetailClick() {
            getOrderInfo()?.let { orderProtocol ->
                val price: Double?
                val quantity: String
                when (orderProtocol.type) {
                    0 -> {
                        // For type 0 rentHours holds seconds, so 7200 becomes "2" hours at the
                        // hourly price.
                        quantity = (orderProtocol.rentHours / (60 * 60)).toString()
                        price = selectedMachine?.price
                    }

                    1 -> {
                        quantity = orderProtocol.num.toString()
                        price = selectedMachine?.spanPrice
                    }

                    2 -> {
                        // For type 2 rentHours is passed on as stored, with no unit change.
                        quantity = orderProtocol.rentHours.toString()
                        price = selectedMachine?.price
                    }

                    3 -> {
                        // Type 3 is always one unit at the monthly price.
                        quantity = "1"
                        price = selectedMachine?.monthPrice
                    }

                    else -> {
                        price = selectedMachine?.price
                        quantity = ""
                    }
                }
                MainOrderDetailActivity.start(activity, orderProtocol, price, quantity, serviceRate, transportFee)
            }
        }

        override fun onOrderTypeChanged() {
            hideOrShowPayType()
        }
    }

    /**
     * The default true also refreshes the pay type through formatPriceElement when a machine is
     * selected; the lease-length callback passes false.
     */
    fun calcOrderAmountSum(isReset: Boolean = true) {
        if (isReset) {
            selectedMachine?.let {
                formatPriceElement(it, needSetText)
            }
        }

        // Lease type and length are read as strings from the lease view's map, so each entry must
        // hold a numeric value or the conversion throws.
        val leaseMap = mechanicalLeaseView.value
        val leaseType = mechanicalLeaseView.mechanicalLeaseType
        val orderType = (leaseMap[MechanicalLeaseView.KEY_LEASE_TYPE]).toString().toInt()
        if (leaseType == MechanicalLeaseView.MechanicalLeaseType.QUANTITY
            && orderType == MechanicalLeaseView.LeaseType.CUSTOMER.value
        ) {
            // 计量租赁下的客开，不需要计算费用
            return
        }

        // A value such as "2.5" becomes 2.5. Zero or less means nothing has been entered yet, so
        // no request is made.
        val timeLength = (leaseMap[MechanicalLeaseView.KEY_LEASE_TIME_LENTH]).toString().toFloat()
        if (timeLength <= 0) {
            return
        }
        // With no selected machine nothing is requested, and amountProtocol keeps its previous
        // value.
        selectedMachine?.let { deviceInfo ->
            val goodsId = deviceInfo.goodsId
            // A single line item is sent: the machine's goodsId, the length as quantity, and the
            // lease type.
            val item = GoodsAmountBean()
            item.goodsId = goodsId  //物品id
            item.quantity = timeLength
            item.type = orderType
            val items = mutableListOf<GoodsAmountBean>()
            items.add(item)
            val protocol = OrderAmountCalRequest()
            protocol.items = items
            OrderRepository.getDefault()?.getOrderAmountSum(protocol)?.let { observable ->
                observable.subscribe(object : Consumer<BaseProtocol<OrderAmountCalResponse>> {
                    override fun accept(baseProtocol: BaseProtocol<OrderAmountCalResponse>?) {
                        baseProtocol?.data?.let {
                            // Kept so that getOrderInfo can take the coupon from it. The lease
                            // view shows the amounts.
                            amountProtocol = it
                            mechanicalLeaseView.resetMoney(it)
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        showAPIError(t)
                    }
                })
            }
        }
    }

    private fun initListener() {

        // Only personalAuthState 1 opens address management; any other state shows the auth
        // prompt.
        RxClick.clicks(tvAddressManager, object : OnClickListener {
            override fun onClick(view: View) {
                val auth = AccountManager.getDefault().personalAuthState
                when (auth) {
                    1 -> start(AddressManagerActivity::class.java)
                    else -> showAuthDialog()
                }
            }
        })
        // Map address picking needs four things in order: personal auth 1, a thirdPlatformUserDTO,
        // wallet authStatus 1 and a non-blank contractNo. Then coarse location permission must be
        // granted. A missing DTO gives noticeOpenWallet(false), any other authStatus gives
        // noticeOpenWallet(true), and a blank contract gives showNotSign.
        RxClick.clicks(lease_merchine_project_address, object : OnClickListener {
            override fun onClick(view: View) {
                // 判断个人用户是否认证，未认证则弹窗提示去认证
                val auth = AccountManager.getDefault().personalAuthState
                when (auth) {
                    1 -> {
                        // 提醒去绑定钱包
                        if (userInfo?.thirdPlatformUserDTO == null) {
                            DialogFactory.noticeOpenWallet(activity, false)
                            return
                        }
                        if (userInfo?.thirdPlatformUserDTO?.authStatus == 1) {
                            // 已开通钱包,检测合同是否完成
                            if (userInfo?.thirdPlatformUserDTO?.contractNo.isNullOrBlank()) {
                                DialogFactory.showNotSign(activity)
                                return
                            }
                            val rxPermission = RxPermissions(activity)
                            rxPermission.request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(object : Consumer<Boolean> {
                                override fun accept(aBoolean: Boolean) {
                                    if (aBoolean) {
                                        // 进入位置选择
                                        val intent = Intent(activity, MapActivity::class.java)
                                        // The extra is always sent. It is an empty list when the
                                        // common addresses have not loaded yet.
                                        if (commonAddressList != null) {
                                            intent.putExtra("intent_extra_data", commonAddressList as ArrayList<EaseCommonAddressProtocol>)
                                        } else {
                                            intent.putExtra("intent_extra_data", ArrayList<EaseCommonAddressProtocol>())
                                        }
                                        startActivityForResult(intent, MapActivity.REQUEST_CODE_MAP)
                                    } else {
                                        showToast("请允许使用定位权限")
                                    }
                                }
                            })
                        } else {
                            DialogFactory.noticeOpenWallet(activity, true)
                        }
                    }
                    else -> showAuthDialog()
                }
            }
        })
        // Submits the order built by getOrderInfo, which shows its own toast when validation
        // fails. A missing repository or observable returns with no feedback.
        RxClick.clicks(lease_merchine_call, object : OnClickListener {
            override fun onClick(view: View) {
                val protocol = getOrderInfo() ?: return
                val repository = OrderRepository.getDefault() ?: return
                val orderProtocol = getOrderInfo()!!
                val observable = repository.createOrder(orderProtocol) ?: return
                observable.subscribe(object : Consumer<BaseProtocol<String>> {
                    override fun accept(response: BaseProtocol<String>) {
                        showToast("下单成功")
                        // The UI is cleared at once, but protocol was captured before that, so the
                        // delayed branch still sees the pay type chosen at submit time.
                        clearUi()
                        // 下单成功，刷新订单列表
                        EventBus.getDefault().post("", "orderCreated")
                        EventBus.getDefault().post("", "refreshOrder")
                        // After 800 ms, pay type 0 opens the order matching screen with the new
                        // order id from response.data and status 1; other pay types ask the host
                        // to switch to the order tab.
                        WeakRefHandler(Handler.Callback { false }).postDelayed({
                            if (protocol.payType == 0) {
                                val bundle = Bundle()
                                bundle.putString("orderId", response.data)
                                bundle.putInt("orderStatus", 1)
                                ActivityUtils.startActivity(activity, MatchingOrderDetailActivity::class.java, bundle)
                            } else {
                                EventBus.getDefault().post("order", "changeBottomTab")
                            }
                        }, 800)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        showAPIError(t)
                    }
                })
            }
        })
    }

    fun showAuthDialog() {
        // Built once with no cancel action; the confirm button opens personal authentication.
        if (authDialog == null)
            authDialog = DialogUtil.twoButtonDialog(
                activity,
                "提示",
                "您还未实名认证，是否现在去认证？",
                "取消",
                "去认证",
                null,
                object : OnClickListener {
                    override fun onClick(view: View) {
                        start(PersonalAuthActivity::class.java)
                    }

                }
            )
        // Showing a dialog on a destroyed activity fails, so the dialog is skipped in that case.
        if (!activity.isDestroyed)
            authDialog?.show()
    }

    /**
     * 获取订单信息
     */
    fun getOrderInfo(): OrderProtocol? {
        // 校验租赁地址
        if (orderAddress.fullAddress.isNullOrEmpty()) {
            showToast("请选择地址")
            return null
        }
        // Checks run in this order: address, then the lease fields of the current mode, then the
        // machine. Only the first failing check shows a toast, and the method returns null.
        val order = OrderProtocol()
        val leaseMap = mechanicalLeaseView.value
        val leaseType = mechanicalLeaseView.mechanicalLeaseType
        val orderType = (leaseMap[MechanicalLeaseView.KEY_LEASE_TYPE]).toString().toInt()
        order.type = orderType
        val valuationMethodStr: String

        if (leaseType == MechanicalLeaseView.MechanicalLeaseType.QUANTITY) {
            when (orderType) {
                MechanicalLeaseView.LeaseType.CUSTOMER.value -> {
                    // A customer-priced quantity lease needs no dates. It carries the entered
                    // price, parsed as a float, and is billed by the hour.
                    order.price = (leaseMap[MechanicalLeaseView.KEY_CS_PRICE]).toString().toFloat()
                    valuationMethodStr = "小时"
                }
                MechanicalLeaseView.LeaseType.MACHINE_TEAM.value -> {
                    val rentStartTime = (leaseMap[MechanicalLeaseView.KEY_LEASE_START_DATE]).toString()
                    if (TextUtils.isEmpty(rentStartTime)) {
                        showToast("请选择入场时间")
                        return null
                    }
                    // Start dates arrive as "yyyy-MM-dd" and are stored as seconds at the start of
                    // that day.
                    order.rentStartTime = TimeUtils.ms2second(TimeUtils.dateToStamp(rentStartTime, "yyyy-MM-dd"))
                    val realEndDate = (leaseMap[MechanicalLeaseView.KEY_LEASE_END_DATE]).toString()
                    if (TextUtils.isEmpty(realEndDate)) {
                        showToast("请选择退场时间")
                        return null
                    }
                    // Adding 86400 - 1 moves the end to the last second of the end day. A day
                    // starting at S seconds ends at S + 86399, so the end day counts in full.
                    order.rentEndTime = TimeUtils.ms2second(
                        TimeUtils.dateToStamp(realEndDate, "yyyy-MM-dd")
                    ) + 60 * 60 * 24 - 1
                    val rentHours = (leaseMap[MechanicalLeaseView.KEY_LEASE_TIME_LENTH]).toString()
                    if (rentHours.isNullOrBlank()) {
                        showToast("请输入使用时长")
                        return null
                    } else {
                        if (rentHours.toFloat() <= 0) {
                            showToast("请输入使用时长")
                            return null
                        } else {
                            // For this mode the length is kept as a float count in num, billed by
                            // the day, so "3" gives 3.0.
                            order.num = rentHours.toFloat()
                        }
                    }
                    valuationMethodStr = "天"
                }
                MechanicalLeaseView.LeaseType.TIME_LEASE.value -> {
                    val rentStartTime = (leaseMap[MechanicalLeaseView.KEY_LEASE_START_DATE]).toString()
                    if (TextUtils.isEmpty(rentStartTime)) {
                        showToast("请选择入场时间")
                        return null
                    }
                    order.rentStartTime = TimeUtils.ms2second(TimeUtils.dateToStamp(rentStartTime, "yyyy-MM-dd"))
                    val realEndDate = (leaseMap[MechanicalLeaseView.KEY_LEASE_END_DATE]).toString()
                    if (TextUtils.isEmpty(realEndDate)) {
                        showToast("请选择退场时间")
                        return null
                    }
                    order.rentEndTime = TimeUtils.ms2second(
                        TimeUtils.dateToStamp(realEndDate, "yyyy-MM-dd")
                    ) + 60 * 60 * 24 - 1
                    val rentHours = (leaseMap[MechanicalLeaseView.KEY_LEASE_TIME_LENTH]).toString()
                    if (rentHours.isNullOrBlank()) {
                        showToast("请输入使用时长")
                        return null
                    } else {
                        // The length must be a whole number here, because toInt is used. It is
                        // stored in seconds, so "5" gives 18000.
                        if (rentHours.toInt() <= 0) {
                            showToast("请输入使用时长")
                            return null
                        } else {
                            order.rentHours = rentHours.toLong() * 60 * 60
                        }
                    }
                    valuationMethodStr = "小时"
                }
                // A monthly lease needs only a start date; no end date or length is checked.
                MechanicalLeaseView.LeaseType.MONTH_LEASE.value -> {
                    val rentStartTime = (leaseMap[MechanicalLeaseView.KEY_LEASE_START_DATE]).toString()
                    if (TextUtils.isEmpty(rentStartTime)) {
                        showToast("请选择入场时间")
                        return null
                    }
                    order.rentStartTime = TimeUtils.ms2second(TimeUtils.dateToStamp(rentStartTime, "yyyy-MM-dd"))
                    valuationMethodStr = "月"

                }
                else -> {
                    // Any other lease type sets only the hourly unit, with no dates or length.
                    valuationMethodStr = "小时"
                }
            }
        } else {
            // The non-quantity mode needs both dates. Its length is stored as given, with an empty
            // value counting as 0, and it is billed by volume.
            val rentStartTime = (leaseMap[MechanicalLeaseView.KEY_LEASE_START_DATE]).toString()
            if (TextUtils.isEmpty(rentStartTime)) {
                showToast("请选择入场时间")
                return null
            }
            order.rentStartTime = TimeUtils.ms2second(TimeUtils.dateToStamp(rentStartTime, "yyyy-MM-dd"))
            val realEndDate = (leaseMap[MechanicalLeaseView.KEY_LEASE_END_DATE]).toString()
            if (TextUtils.isEmpty(realEndDate)) {
                showToast("请选择退场时间")
                return null
            }
            order.rentEndTime = TimeUtils.ms2second(
                TimeUtils.dateToStamp(realEndDate, "yyyy-MM-dd")
            ) + 60 * 60 * 24 - 1
            val rentHours = (leaseMap[MechanicalLeaseView.KEY_LEASE_TIME_LENTH]).toString()
            // A non-empty length must parse as a whole number, because toLong is used.
            order.rentHours = if (rentHours.isEmpty()) 0L else rentHours.toLong()
            valuationMethodStr = "方"
        }

        val payTimeMethod = requireView().findViewById<RadioGroup>(R.id.payTimeMethod)
        val payTypeId = payTimeMethod.checkedRadioButtonId
        // Only aheadPay maps to 0. Any other checked button, or none at all, maps to 1.
        val payType = when (payTypeId) {
            R.id.aheadPay -> {
                0
            }
            else -> {
                1
            }
        }
        order.payType = payType
        val goodsIds = arrayListOf<String>()
        // A selected machine without a goodsId counts as no machine.
        selectedMachine?.let {
            val goodsId = it.goodsId
            goodsId?.let {
                goodsIds.add(goodsId)
            }
        }

        if (goodsIds.isEmpty()) {
            ToastUtils.showShortToast(activity, "请选择机械")
            return null
        }

        order.valuationMethod = selectedMachine?.valuationMethod
        order.valuationMethodName = valuationMethodStr
        order.goodsIdList = goodsIds
        order.addressId = addressId
        order.remark = etRemark.text.toString()
        order.addOrderAddressReq = orderAddress
        // Machines with no top category id are filed under the mechanical type.
        order.topCategoryId = selectedMachine?.topCategoryId ?: CategoryType.MECHANICAL.type
        // The coupon comes from the latest amount response. calcOrderAmountSum does not clear that
        // response when it skips a request.
        amountProtocol?.let {
            order.couponGainId = it.couponGainId
        }
        return order
    }

    /**
     * Resets the lease view, the pay choice and the remark. The selected machine and the address
     * are kept.
     */
    fun clearUi() {
        mechanicalLeaseView.cleanUi()
        requireView().findViewById<RadioGroup>(R.id.payTimeMethod).check(R.id.aheadPay)
        etRemark.text = Editable.Factory.getInstance().newEditable("")
    }

    /**
     * 加载机械二级分类和list
     */
    private fun initTab() {
        // The tabs follow topCategory order, so tab positions line up with the list.
        topCategory.forEach {
            tbFirstTypeMachine.addTab(tbFirstTypeMachine.newTab().setText(it.name))
        }
        tbFirstTypeMachine.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Second-level lists are fetched only the first time a tab is selected. Later
            // selections reuse the subCategory cache.
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab's category name is the key into the subCategory cache.
                val name = topCategory[tab.position].name
                if (subCategory[name] == null) {
                    getSecCategory(tab.position)
                } else {
                    setSec(name)
                }
            }

        })

        // The first tab becomes selected while it is added, before the listener exists, so its
        // second-level list is requested here directly.
        getSecCategory(0)
    }

    /**
     * Runs the category chain and fetches the service rate and transport fee. Both fee
     * subscriptions are registered through addDisposable.
     */
    override fun getData() {
        lease_merchine_project_address.text = addressName
        getFirstCategory()

        //获取费率
        val serviceFeeDisposable = OrderRepository.getDefault()?.queryServiceFee()
        ?.subscribe(object : Consumer<BaseProtocol<ServiceFeeProtocol>> {
            override fun accept(baseProtocol: BaseProtocol<ServiceFeeProtocol>) {
                serviceRate = baseProtocol.data.rate
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                showAPIError(t)
            }
        })
        addDisposable(serviceFeeDisposable)


        //获取运费
        val transportDisposable =
            DeviceRepository.getDefault()?.transport?.subscribe(object : Consumer<BaseProtocol<Double>> {
                override fun accept(baseProtocol: BaseProtocol<Double>) {
                    transportFee = baseProtocol.data
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    showAPIError(t)
                }
            })
        addDisposable(transportDisposable)
    }

    /**
     * Common addresses and user info are reloaded each time the fragment starts, so wallet and
     * contract checks see current data after returning from other screens.
     */
    override fun onStart() {
        super.onStart()
        //获取常用地址列表
        val observable =
            AddressRepository.getDefault()?.getAddressList()
        val disposable =
            observable?.subscribe(object : Consumer<BaseProtocol<List<EaseCommonAddressProtocol>>> {
                override fun accept(baseProtocol: BaseProtocol<List<EaseCommonAddressProtocol>>) {
                    commonAddressList = baseProtocol.data
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    showAPIError(t)
                }
            })
        addDisposable(disposable)

        //获取个人信息
        UserRepository.getDefault()?.userInfo?.subscribe(object :
            Consumer<BaseProtocol<UserInfoProtocol>> {
            override fun accept(baseProtocol: BaseProtocol<UserInfoProtocol>) {
                userInfo = baseProtocol.data
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                showAPIError(t)
            }
        })
    }

    /**
     * Builds a horizontal looping carousel with no extra offscreen items. The centred card is
     * scaled up to 1.05, the others down to 0.92, and flings faster than 500 move to the next
     * item.
     */
    private fun initPickView() {
        adapter = GoodsAdapter(activity, mutableListOf())
        pickerView.setOrientation(DSVOrientation.HORIZONTAL)
        pickerView.setOffscreenItems(0)
        pickerView.setOverScrollEnabled(true)
        pickerView.setItemTransformer(
            ScaleTransformer.Builder()
                .setMaxScale(1.05f)
                .setMinScale(0.92f)
                .setPivotX(Pivot.X.CENTER) // CENTER is a default one
                .setPivotY(Pivot.Y.CENTER) // CENTER is a default one
                .build()
        )

        pickerView.setSlideOnFlingThreshold(500)
        infiniteScrollAdapter = InfiniteScrollAdapter.wrap(adapter!!)
        pickerView.setAdapter(infiniteScrollAdapter)
        pickerView.addScrollStateChangeListener(object :
            DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder> {
            override fun onScrollStart(
                currentItemHolder: RecyclerView.ViewHolder,
                adapterPosition: Int
            ) {
                (currentItemHolder.itemView as ShadowContainer).setDrawShadow(false)
                currentItemHolder.itemView.findViewById<TextView>(R.id.tvMachineName)
                    .setBackgroundResource(R.drawable.bg_bottom_radius_gray_8dp)
            }

            override fun onScrollEnd(
                currentItemHolder: RecyclerView.ViewHolder,
                adapterPosition: Int
            ) {
                (currentItemHolder.itemView as ShadowContainer).setDrawShadow(true)
                currentItemHolder.itemView.findViewById<TextView>(R.id.tvMachineName)
                    .setBackgroundResource(R.drawable.bg_bottom_radius_blue_8dp)
                // The carousel position is a looped index, so getRealPosition maps it back to a
                // data index before selecting the machine and recalculating the amount.
                selectedMachine = adapter?.getItem(infiniteScrollAdapter?.getRealPosition(adapterPosition)!!)
                needSetText = true
                calcOrderAmountSum()
            }

            override fun onScroll(
                scrollPosition: Float,
                currentPosition: Int,
                newPosition: Int,
                currentHolder: RecyclerView.ViewHolder?,
                newCurrent: RecyclerView.ViewHolder?
            ) {

            }

        })
    }

    /**
     * An empty list only hides the carousel and leaves selectedMachine unchanged, so callers clear
     * it themselves. A non-empty list selects its first item right away, before any scroll
     * happens.
     */
    private fun loadMachines(
        optionData: List<MachineProtocol.DeviceProtocol>
    ) {
        if (optionData.isEmpty()) {
            pickerView.setVisibility(View.GONE)
            return
        }
        if (pickerView.visibility == View.GONE) {
            pickerView.setVisibility(View.VISIBLE)
        }

        adapter?.circulationCount = 1
        adapter?.setData(optionData)
        selectedMachine = optionData[0]
        needSetText = true
        // After 100 ms the adapter is refreshed again with circulationCount reset to 1.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                adapter?.circulationCount = 1
                adapter?.notifyDataSetChanged()
            }

        }, 100)
        // calcOrderAmountSum with its default already calls formatPriceElement, so the pay type
        // row is refreshed a second time below.
        calcOrderAmountSum()
        formatPriceElement(optionData[0], needSetText)
    }

    /**
     * Its only work is to re-check whether the pay type row should be shown.
     */
    private fun formatPriceElement(
        leaseInfo: MachineProtocol.DeviceProtocol,
        needSetText: Boolean
    ) {
        hideOrShowPayType()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the adapter held by the fragment once the fragment is destroyed.
        adapter = null
    }

    /**
     * 获取一级分类
     */
    private fun getFirstCategory() {
        // The top level is fetched with parent "1", the same leading part used in every category
        // path. A null or empty response shows a toast and builds no tabs.
        addDisposable(DeviceRepository.getDefault()?.getFstCategory("1")?.subscribe(object : Consumer<BaseProtocol<MachineTypeProtocol>> {
            override fun accept(baseProtocol: BaseProtocol<MachineTypeProtocol>?) {
                if (baseProtocol?.data == null || baseProtocol.data.categoryList.isEmpty()) {
                    showToast("未获取到设备分类")
                    return
                }
                topCategory = baseProtocol.data.categoryList
                initTab()
            }

        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable?) {
                showAPIError(t)
            }
        }))
    }

    private fun getSecCategory(position: Int) {
        // The same endpoint is reused with the top category's cid as the parent. The response and
        // its data must be non-null for the asserted access.
        val cid = topCategory[position].cid
        addDisposable(DeviceRepository.getDefault()?.getFstCategory(cid)?.subscribe(object : Consumer<BaseProtocol<MachineTypeProtocol>> {
            override fun accept(protocol: BaseProtocol<MachineTypeProtocol>?) {
                val category2 = ArrayList<Category>()
                category2.addAll(protocol!!.data.categoryList)
                subCategory[topCategory[position].name] = category2
                val name = topCategory[position].name
                setSec(name)
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable?) {
                showAPIError(t)
            }
        }))

    }

    private fun setSec(name: String) {
        // Both callers fill subCategory[name] first, so the lookup is never null. An empty list
        // changes nothing, and the previous second-level options and machines stay on screen.
        val category2 = subCategory[name]!!
        if (category2.isNotEmpty()) {
            layoutSecTypeMachine.setMerchineData(category2, width)
        }

        if (category2.isNotEmpty()) {
            // The first second-level item is loaded by default, so pid 5 and cid 9 give "1-5-9".
            categoryPath = "1-${category2[0].pid}-${category2[0].cid}"
            getLast(categoryPath)
        }
    }

    /**
     * Fetches the machines for a "1-pid-cid" path. An empty list, a missing payload and an error
     * all hide the carousel and clear selectedMachine, so no order can be built until another list
     * arrives.
     */
    private fun getLast(categoryPath: String) {
        addDisposable(DeviceRepository.getDefault()?.getLastCategory(categoryPath)
            ?.subscribe(object : Consumer<BaseProtocol<MachineProtocol>> {
                override fun accept(protocol: BaseProtocol<MachineProtocol>?) {
                    if (protocol?.data != null && protocol.data.goodsList.isNotEmpty()) {
                        loadMachines(protocol.data.goodsList)
                    } else {
                        loadMachines(mutableListOf())
                        selectedMachine = null
                        resetCountSum()
                    }
                }

            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    showAPIError(t)
                    Logger.d(t?.message)
                    loadMachines(mutableListOf())
                    selectedMachine = null
                    resetCountSum()
                }
            }))
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = "upload_def_project")
    fun update(msg: ProjectProtocol) {
        // Stores the project received with the upload_def_project event.
        this.project = msg
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "signOut")
    fun onSignOut(msg: Any) {
        // Clears the stored project when the signOut event arrives.
        this.project = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK results are handled; cancelled calendar or map screens change nothing.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                REQUEST_INTENT -> {
                    // A start day is always expected. The end day is missing for single-date picks
                    // and is then passed as null.
                    val firstSelectDay =
                        data!!.getSerializableExtra("first_select_day") as CalendarDay
                    val lastSelectDay =
                        if (data.hasExtra("last_select_day")) data.getSerializableExtra("last_select_day") as CalendarDay else null
                    mechanicalLeaseView.setSelectDate(firstSelectDay, lastSelectDay)
                }
                MapActivity.REQUEST_CODE_MAP -> { //位置选择
                    if (data != null) {
                        // The label and fullAddress both take the returned address text, and a
                        // non-empty fullAddress is what lets getOrderInfo pass its first check.
                        // Missing coordinates become "0.0".
                        lease_merchine_project_address.text = data.getStringExtra("address")
                        orderAddress.province = data.getStringExtra("province")
                        orderAddress.city = data.getStringExtra("city")
                        orderAddress.area = data.getStringExtra("area")
                        orderAddress.longitude = data.getDoubleExtra("longitude", 0.0).toString()
                        orderAddress.dimension = data.getDoubleExtra("latitude", 0.0).toString()
                        orderAddress.fullAddress = data.getStringExtra("address")
                        orderAddress.commonAddressId = data.getStringExtra("addressId")
                        // With no common address id, the id is built by joining province, city and
                        // area, so "A", "B" and "C" give "ABC". A missing part appears as the text
                        // "null".
                        if (orderAddress.commonAddressId == null)
                            orderAddress.commonAddressId = data.getStringExtra("province") +
                                    data.getStringExtra("city") +
                                    data.getStringExtra("area")
                        orderAddress.projectName = data.getStringExtra("projectName")
                    }
                }
            }
        }
    }

    private fun resetCountSum() {

    }


}
