/*
 * Builds and submits a rental order for one goods item taken from the launching intent. initViews
 * fills the goods header, wires the MechanicalLeaseView callbacks and click handlers, and getData
 * starts three requests: user info, saved addresses and order-type info. Order-type info supplies
 * preset customer prices and the user-level post-payment flag. Lease edits trigger amount
 * calculation, whose response is kept in amountProtocol and shown as rows; calendar, business and
 * map picks return through onActivityResult into the view, userSelBusinessId and orderAddress.
 * Submitting runs getOrderInfo validation, may show a price-tip confirm dialog, then creates the
 * order and opens its detail page after 800 ms.
 */
package com.selvivex.shigongbao.module.order

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.hyphenate.easeui.protocol.EaseCommonAddressProtocol
import com.hyphenate.easeui.ui.MapActivity
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.ListDataAdapter
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.bean.ListItemBean
import com.selvivex.shigongbao.data.repository.AddressRepository
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.module.auth.PersonalAuthActivity
import com.selvivex.shigongbao.module.main.CalendarActivity
import com.selvivex.shigongbao.module.main.dialog.CustomerPriceDialog
import com.selvivex.shigongbao.module.main.product.model.GoodsBean
import com.selvivex.shigongbao.module.order.adapter.GoodsAttrAdapter
import com.selvivex.shigongbao.module.order.model.GoodsAmountBean
import com.selvivex.shigongbao.module.order.model.NewOrderGoods
import com.selvivex.shigongbao.module.order.model.NewOrderRequest
import com.selvivex.shigongbao.module.order.model.OrderAmountCalRequest
import com.selvivex.shigongbao.module.order.model.OrderAmountCalResponse
import com.selvivex.shigongbao.protocol.CollectedServiceInfo
import com.selvivex.shigongbao.protocol.OrderProtocol
import com.selvivex.shigongbao.protocol.UserInfoProtocol
import com.selvivex.shigongbao.protocol.order.OrderTypeInfoProtocol
import com.selvivex.shigongbao.utils.DialogUtil
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.utils.visible
import com.selvivex.shigongbao.widget.DialogFactory
import com.selvivex.shigongbao.widget.LeaseRulePop
import com.selvivex.shigongbao.widget.product.MechanicalLeaseView
import com.selvivex.shigongbao.widget.product.cs_price.CustomerPriceModel
import com.sunyuan.calendarlibrary.model.CalendarDay
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_order_confirm.*
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * Order confirmation screen; its state sits in fields filled by async responses and activity
 * results, and getOrderInfo reads all of them again at submit time.
 */
class OrderConfirmActivity : BaseDefaultActivity() {
    companion object {
        /**
         * Extra keys that initViews reads back; start is the writer shown here.
         */
        const val PARAM_GOODS = "goods"
        const val PARAM_CITY_NAME = "city_name"
        const val PARAM_CITY_CODE = "city_code"
        /**
         * Puts the goods parcelable plus a city name and code into the extras; callers that omit
         * the city get the defaults. The code is passed to initOrderTypeInfo and the name to the
         * map picker.
         */
        fun start(
            context: Context,
            goods: GoodsBean,
            cityName: String = "成都市",
            cityCode: String = "510100"
        ) {
            val intent = Intent(context, OrderConfirmActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(PARAM_GOODS, goods)
            bundle.putString(PARAM_CITY_NAME, cityName)
            bundle.putString(PARAM_CITY_CODE, cityCode)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * Request code shared by both calendar launches; onActivityResult reads "first_select_day"
         * and, if present, "last_select_day" under it.
         */
        const val REQUEST_INTENT = 1
    }

    private val goodsAttrAdapter by lazy { GoodsAttrAdapter() }
    /**
     * Two-column grid for the goods attribute list.
     */
    private val layoutManger by lazy { GridLayoutManager(this, 2) }
    private val orderDescAdapter by lazy { ListDataAdapter() }
    private val orderDescLayoutManager by lazy { LinearLayoutManager(this) }

    private lateinit var goods: GoodsBean
    private lateinit var cityName: String
    private lateinit var cityCode: String
    /**
     * Set only when an amount calculation returns data; its couponGainId is the only part copied
     * into the order request, and nothing is copied while it is null.
     */
    private var amountProtocol: OrderAmountCalResponse? = null
    /**
     * Filled field by field from the map result; an empty fullAddress makes getOrderInfo refuse to
     * build a request.
     */
    private var orderAddress: OrderProtocol.OrderAddress = OrderProtocol.OrderAddress()
    /**
     * Null until getUserInfo succeeds; projectAddressClicked then treats the user as having no
     * wallet record.
     */
    private var userInfo: UserInfoProtocol? = null
    private var commonAddressList: List<EaseCommonAddressProtocol>? = null
    /**
     * Null until initOrderTypeInfo succeeds; help taps do nothing in that state.
     */
    internal var orderTypeInfo: OrderTypeInfoProtocol? = null
    /**
     * User-level post-payment flag from order-type info; hideOrShowPayType shows the pay row only
     * when this and the lease view's own flag are both true.
     */
    private var supportLaterPayUser: Boolean = false
    /**
     * Built on first use by showAuthDialog and reused on later taps.
     */
    private var authDialog: Dialog? = null
    /**
     * Sent as businessId; it stays empty unless a business is picked.
     */
    private var userSelBusinessId = ""

    /**
     * Callbacks from the lease widget: date picks go to the calendar, and type or length changes
     * refresh the pay row and the amount.
     */
    private val mechanicalLeaseListener = object : MechanicalLeaseView.MechanicalLeaseListener {
        override fun onSelectDateClick() {
            // No calendar type extra is set here, unlike the single-date call below, so
            // CalendarActivity runs in its default mode.
            val calendarIntent = Intent(this@OrderConfirmActivity, CalendarActivity::class.java)
            startActivityForResult(calendarIntent, REQUEST_INTENT)
            overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_silent)
        }

        override fun onSelectSingleDateClick() {
            val calendarIntent = Intent(this@OrderConfirmActivity, CalendarActivity::class.java)
            // TYPE_SINGLE mode; the result may then lack "last_select_day", which onActivityResult
            // turns into a null end date.
            calendarIntent.putExtra(CalendarActivity.CALENDAR_TYPE, CalendarActivity.TYPE_SINGLE)
            startActivityForResult(calendarIntent, REQUEST_INTENT)
            overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_silent)
        }

        override fun onHelpClick(type: Int) {
            // Returns silently if order-type info has not loaded or has no tip for this type.
            val tip = orderTypeInfo?.getOrderTypeTip(type) ?: return
            LeaseRulePop(this@OrderConfirmActivity).updateMessage(tip.title, tip.content)
                .showPopupWindow()
        }

        override fun onOrderDetailClick() {
        }

        // minPrice is handed to the dialog; the positive button writes the chosen value back into
        // the lease view, and the negative button does nothing beyond closing.
        override fun onCustomerPriceClick(minPrice: Int) {
            val dialog = CustomerPriceDialog(this@OrderConfirmActivity, minPrice)
            dialog.setPositiveButton {
                mechanicalLeaseView.setCustomerPriceValue(it)
            }.setNegativeButton {
            }.show()
        }

        // A new order type can change post-pay support, so the pay row is recomputed; the amount
        // rows are hidden because they were computed for the previous type.
        override fun onOrderTypeChanged() {
            hideOrShowPayType()
            findViewById<ConstraintLayout>(R.id.layoutOrderDesc).gone()
        }

        override fun onLeaseTimeLengthChanged(type: Int, quantity: Float) {
            // Only lengths above zero start a calculation; calcOrderAmountSum checks the length
            // again itself.
            if (quantity > 0) {
                calcOrderAmountSum(false)
            }
        }
    }

    override fun initViews() {
        // The !! makes a launch without the goods extra crash; start always supplies it.
        goods = intent.getParcelableExtra<GoodsBean>(PARAM_GOODS)!!
        cityName = intent.getStringExtra(PARAM_CITY_NAME) ?: ""
        cityCode = intent.getStringExtra(PARAM_CITY_CODE) ?: ""
        priceHour.text = "${goods.priceDesc}"
        priceMonth.text = "${goods.monthPriceDesc}"
        spanPrice.text = "${goods.spanPriceDesc}"
        GlideUtils.load(this@OrderConfirmActivity, goods.goodsImgUrl, goodsImage, R.mipmap.ic_logo)

        goodsAttrAdapter.mData = goods.attrs
        goodsAttr.layoutManager = layoutManger
        goodsAttr.adapter = goodsAttrAdapter
        titleBar.setTitleBarElevation(0f)
        mechanicalLeaseView.setListener(mechanicalLeaseListener)
        mechanicalLeaseView.valuationMethod = goods.valuationMethod.toString()
        mechanicalLeaseView.formatPriceElement(
            goods.priceDesc,
            goods.spanPriceDesc,
            goods.monthPriceDesc
        )
        // With valuation method 3 the lease view is limited to the capacity lease form, seeded
        // with goods.quantity.
        if (3 == goods.valuationMethod) {
            mechanicalLeaseView.onlyEnableCapacityLeaseView(goods.quantity)
        }

        orderAmountDescRecyclerView.layoutManager = orderDescLayoutManager
        orderAmountDescRecyclerView.adapter = orderDescAdapter
        // 地址选择
        layoutAddress.onClick {
            projectAddressClicked()
        }

        createOrder.onClick {
            alertCreateOrderDesc()
        }

        tvSelectBusiness.onClick {
            val intent = Intent(this@OrderConfirmActivity, BusinessListActivity::class.java)
            // The result is read in onActivityResult from the RESULT_KEY extra.
            startActivityForResult(intent, BusinessListActivity.REQUEST_CODE)
        }

        etRemark.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Runs after every edit, so each change past 70 characters shows the toast again;
                // the text itself is not cut here.
                if (etRemark.length() > 70) {
                    showToast("最多只能输入70个字符")
                }
            }
        })
    }

    /**
     * The three requests run independently and may finish in any order; each writes its own field.
     */
    override fun getData() {
        getUserInfo()
        getCommonAddress()
        initOrderTypeInfo(cityCode)
    }

    override fun getLayoutResID() = R.layout.activity_order_confirm

    /**
     * Checks run in a fixed order: personal auth state 1, a wallet record, wallet authStatus 1, a
     * non-blank contractNo, then location permission. The first failing check shows its own dialog
     * and stops.
     */
    private fun projectAddressClicked() {
        val authState = AccountManager.getDefault().personalAuthState
        if (authState != 1) {
            showAuthDialog()
            return
        }

        val thirdPlatformUserDTO = userInfo?.thirdPlatformUserDTO
        if (thirdPlatformUserDTO == null) {
            DialogFactory.noticeOpenWallet(this, false)
            return
        }

        if (thirdPlatformUserDTO.authStatus != 1) {
            DialogFactory.noticeOpenWallet(this, true)
            return
        }

        // Reached only with a non-null wallet record, so a blank or null contract number is what
        // sends the user to the sign notice.
        if (userInfo?.thirdPlatformUserDTO?.contractNo.isNullOrBlank()) {
            DialogFactory.showNotSign(this)
            return
        }
        // With the permission, the map opens with the saved addresses, or an empty list if they
        // have not loaded, plus the city name; a denial only shows a toast.
        RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe {
            if (it) {
                val mapIntent = Intent(this, MapActivity::class.java)
                if (commonAddressList != null) {
                    mapIntent.putExtra(
                        MapActivity.INTENT_DATA,
                        commonAddressList as ArrayList
                    )
                } else {
                    mapIntent.putExtra(MapActivity.INTENT_DATA, arrayListOf<EaseCommonAddressProtocol>())
                }
                mapIntent.putExtra(MapActivity.INTENT_USER_SEL_CITY, cityName)
                // The result is read in onActivityResult, which fills orderAddress.
                startActivityForResult(mapIntent, MapActivity.REQUEST_CODE_MAP)
            } else {
                showToast("请允许使用定位权限")
            }
        }
    }

    private fun getUserInfo() {
        UserRepository.getDefault()?.getUserInfo()
            ?.subscribe({
                userInfo = it.data
            }, {
                this.showAPIError(it)
            })
    }

    private fun getCommonAddress() {
        // This is the request in this class that is registered with addDisposable.
        addDisposable(AddressRepository.getDefault()?.getAddressList(false)
            ?.subscribe({
                commonAddressList = it.data
            }, {
                this.showAPIError(it)
            })
        )
    }

    private fun initOrderTypeInfo(cityCode: String) {
        OrderRepository.getDefault()?.getOrderTypeInfo(true, cityCode)?.subscribe({
            it.data?.let {
                orderTypeInfo = it
                val customerPriceList = ArrayList<CustomerPriceModel>()
                // Each preset price string goes through Float and then Int, so "120.5" becomes
                // 120.
                it.presetPrice.forEach { p ->
                    customerPriceList.add(CustomerPriceModel().apply {
                        price = p.toFloat().toInt()
                    })
                }
                // A custom entry always goes last, so index 0 exists even when presetPrice is
                // empty; in that case the custom entry is the one preselected.
                customerPriceList.add(CustomerPriceModel().apply {
                    custom = true
                })
                customerPriceList[0].selected = true

                mechanicalLeaseView.setCustomerPriceData(customerPriceList, it.serviceTel)
                supportLaterPayUser = it.postPayment
                hideOrShowPayType()
            }
        }, {
            this.showAPIError(it)
        })
    }

    /**
     * 计算支持后付款
     */
    internal fun hideOrShowPayType() {
        // Called after order-type info loads and on every order type change, so the row follows
        // whichever is current.
        val isSupportLaterPay = mechanicalLeaseView.isSupportLaterPay()
        if (supportLaterPayUser && isSupportLaterPay) {
            llPayType.visible()
        } else {
            llPayType.gone()
        }
    }

    /**
     * Reads the lease view's value map and sends one item for this goods. It skips quantity-type
     * orders with a customer price, whose price is typed by hand, and lengths of zero or less.
     * Example: lease type T with length "8" sends goodsId, quantity 8.0 and type T; the reply is
     * stored, pushed into the view and listed as rows.
     */
    internal fun calcOrderAmountSum(isAutoSubmitOnNotEnough: Boolean = true) {
        val value = mechanicalLeaseView.value
        val mechanicalLeaseType = mechanicalLeaseView.getMechanicalLeaseType()
        // The map must hold an integer lease type; toString of a missing entry gives "null", which
        // toInt rejects with an exception.
        val leaseType = value[MechanicalLeaseView.KEY_LEASE_TYPE].toString().toInt()//租赁类型
        if (mechanicalLeaseType == MechanicalLeaseView.MechanicalLeaseType.QUANTITY && leaseType == MechanicalLeaseView.LeaseType.CUSTOMER.value) {
            return
        }
        val leaseTimeLength = value[MechanicalLeaseView.KEY_LEASE_TIME_LENTH].toString().toFloat()
        if (leaseTimeLength <= 0) {
            return
        }
        // A single goods item; the request's items list always has exactly this one entry.
        val bean = GoodsAmountBean().apply {
            goodsId = goods.goodsId
            quantity = leaseTimeLength//使用时长
            type = leaseType
        }

        val beans = arrayListOf(bean)
        val request = OrderAmountCalRequest().apply {
            items = beans
        }
        // A reply without data changes nothing, so the previous amountProtocol and rows stay in
        // place.
        OrderRepository.getDefault()?.getOrderAmountSum(request)?.subscribe({
            if (it != null) {
                it.data?.let { data ->
                    // 金额变化
                    amountProtocol = data
                    mechanicalLeaseView.resetMoney(data)

                    refreshOrderAmount(data)
                }
            }
        }, {
            this.showAPIError(it)
        })
    }

    /**
     * Three rows for shipping fee, discount and total, tagged 0 to 2, passed to the adapter with
     * addData.
     */
    private fun refreshOrderAmount(amount: OrderAmountCalResponse) {
        layoutOrderDesc.visible()
        val amountRows = mutableListOf<ListItemBean>()
        amountRows.add(ListItemBean("运费", amount.shippingFee, 0))
        amountRows.add(ListItemBean("优惠价", amount.discountAmount, 1))
        amountRows.add(ListItemBean("合计", amount.actualAmount, 2))
        orderDescAdapter.addData(amountRows)
    }

    private fun showAuthDialog() {
        // Confirming opens PersonalAuthActivity; cancelling only closes the dialog.
        if (authDialog == null) {
            authDialog = DialogUtil.twoButtonDialog(
                this,
                "提示",
                "您还未实名认证，是否现在去认证？",
                "取消",
                "去认证",
                null,
                OnClickListener {
                    start(PersonalAuthActivity::class.java)
                }
            )
        }
        // Skips showing once the activity is destroyed.
        if (!isDestroyed) {
            authDialog?.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so earlier picks stay in place.
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                REQUEST_INTENT -> {
                    // On OK the calendar result must carry a first day; the !! and the cast throw
                    // otherwise.
                    val firstSelect =
                        data!!.getSerializableExtra("first_select_day") as CalendarDay
                    val lastSelect: CalendarDay? = if (data.hasExtra("last_select_day")) {
                        data.getSerializableExtra("last_select_day") as CalendarDay
                    } else null

                    mechanicalLeaseView.setSelectDate(firstSelect, lastSelect)
                }
                // The picked business sets the id that is sent with the order and fills the name
                // and phone fields; the phone field's text is what the order sends.
                BusinessListActivity.REQUEST_CODE -> {
                    val businessInfo: CollectedServiceInfo? =
                        data?.getParcelableExtra(BusinessListActivity.RESULT_KEY)
                    businessInfo?.let {
                        userSelBusinessId = it.businessId
                        businessName.setText("${it.realName}")
                        businessPhoneNumber.setText("${it.phone}")
                    }
                }
                // Coordinates default to 0.0 and are stored as strings; latitude goes into
                // dimension, which getOrderInfo later sends as lat.
                MapActivity.REQUEST_CODE_MAP -> {
                    data?.let {
                        tvProjectAddress.text = it.getStringExtra("address")

                        orderAddress.province = it.getStringExtra("province")
                        orderAddress.city = it.getStringExtra("city")
                        orderAddress.area = it.getStringExtra("area")
                        orderAddress.longitude = it.getDoubleExtra("longitude", 0.0).toString()
                        orderAddress.dimension = it.getDoubleExtra("latitude", 0.0).toString()
                        orderAddress.fullAddress = it.getStringExtra("address")
                        orderAddress.commonAddressId =
                            it.getStringExtra("addressId")
                        // Without an addressId, the id becomes province, city and area joined, so
                        // "A", "B", "C" gives "ABC"; a missing part appears as the text "null"
                        // through the string template.
                        if (orderAddress.commonAddressId == null) {
                            orderAddress.commonAddressId =
                                "${it.getStringExtra("province")}${it.getStringExtra("city")}${
                                    it.getStringExtra(
                                        "area"
                                    )
                                }"
                        }
                        orderAddress.projectName = it.getStringExtra("projectName")
                    }
                }
            }
        }
    }

    /**
     * Returns null after a toast at the first missing or invalid input, otherwise a full request.
     * The required fields depend on the widget type and lease type; an address is always required
     * first.
     */
    private fun getOrderInfo(): NewOrderRequest? {
        //入场时间 startDate 离场时间 endDate 租赁时长 quantity
        if (orderAddress.fullAddress.isNullOrEmpty()) {
            showToast("请选择地址")
            return null
        }

        // Dates go on the request while price and quantity go on the single goods entry.
        val request = NewOrderRequest()
        val value = mechanicalLeaseView.value
        val mechanicalLeaseType = mechanicalLeaseView.getMechanicalLeaseType()
        val leaseType = value[MechanicalLeaseView.KEY_LEASE_TYPE].toString().toInt()//租赁类型
        val order = NewOrderGoods()
        order.goodsId = goods.goodsId
        order.type = leaseType
        if (mechanicalLeaseType == MechanicalLeaseView.MechanicalLeaseType.QUANTITY) {
            //客户指定单价(客户自行录入) 客户指定单价 (预设价格)
            if (leaseType == MechanicalLeaseView.LeaseType.CUSTOMER.value) {
                // A customer price needs no dates; the price is parsed as a Float from the view.
                order.price = value[MechanicalLeaseView.KEY_CS_PRICE].toString().toFloat()
            } else if (leaseType == MechanicalLeaseView.LeaseType.MACHINE_TEAM.value) {
                //机队承包
                //1.入场时间
                val startDate = value[MechanicalLeaseView.KEY_LEASE_START_DATE].toString()
                if (TextUtils.isEmpty(startDate)) {
                    showToast("请选择入场时间")
                    return null
                } else {
                    // formatYmd converts the view's date string into the request's date format;
                    // the same is done for every date below.
                    request.startDate = TimeUtils.formatYmd(startDate)
                }
                //2.离场时间
                val endDate = value[MechanicalLeaseView.KEY_LEASE_END_DATE].toString()
                if (TextUtils.isEmpty(endDate)) {
                    showToast("请选择退场时间")
                    return null
                } else {
                    request.endDate = TimeUtils.formatYmd(endDate)
                }
                //3.使用时长
                val leaseTimeLength = value[MechanicalLeaseView.KEY_LEASE_TIME_LENTH].toString()
                if (leaseTimeLength.isBlank()) {
                    showToast("请输入使用时长")
                    return null
                } else {
                    // This branch parses the length as a Float, so "2.5" is accepted and stored as
                    // 2.5.
                    val num = leaseTimeLength.toFloat()
                    if (num <= 0) {
                        showToast("请输入使用时长")
                        return null
                    } else {
                        order.quantity = leaseTimeLength.toDouble()
                    }
                }
            } else if (leaseType == MechanicalLeaseView.LeaseType.TIME_LEASE.value) {
                //按时租赁
                //1.入场时间
                val startDate = value[MechanicalLeaseView.KEY_LEASE_START_DATE].toString()
                if (TextUtils.isEmpty(startDate)) {
                    showToast("请选择入场时间")
                    return null
                } else {
                    request.startDate = TimeUtils.formatYmd(startDate)
                }
                //2.离场时间
                val endDate = value[MechanicalLeaseView.KEY_LEASE_END_DATE].toString()
                if (TextUtils.isEmpty(endDate)) {
                    showToast("请选择退场时间")
                    return null
                } else {
                    request.endDate = TimeUtils.formatYmd(endDate)
                }
                //3.使用时长
                val leaseTimeLength = value[MechanicalLeaseView.KEY_LEASE_TIME_LENTH].toString()
                if (leaseTimeLength.isBlank()) {
                    showToast("请输入使用时长")
                    return null
                } else {
                    // Here the length is parsed with toInt, so it must be a whole-number string
                    // such as "3".
                    val num = leaseTimeLength.toInt()
                    if (num <= 0) {
                        showToast("请输入使用时长")
                        return null
                    } else {
                        order.quantity = leaseTimeLength.toDouble()
                    }
                }

            } else if (leaseType == MechanicalLeaseView.LeaseType.MONTH_LEASE.value) {
                //月租
                //1.入场时间
                val startDate = value[MechanicalLeaseView.KEY_LEASE_START_DATE].toString()
                // Month lease needs only a start date; end date and quantity stay unset.
                if (TextUtils.isEmpty(startDate)) {
                    showToast("请选择入场时间")
                    return null
                } else {
                    request.startDate = TimeUtils.formatYmd(startDate)
                }
            }
        } else {
            //入场时间
            val startDate = value[MechanicalLeaseView.KEY_LEASE_START_DATE].toString()
            // Widget types other than QUANTITY need both dates, but an empty length is sent as 0.0
            // without a prompt.
            if (TextUtils.isEmpty(startDate)) {
                showToast("请选择入场时间")
                return null
            } else {
                request.startDate = TimeUtils.formatYmd(startDate)
            }
            //2.离场时间
            val endDate = value[MechanicalLeaseView.KEY_LEASE_END_DATE].toString()
            if (TextUtils.isEmpty(endDate)) {
                showToast("请选择退场时间")
                return null
            } else {
                request.endDate = TimeUtils.formatYmd(endDate)
            }
            val leaseTimeLength = value[MechanicalLeaseView.KEY_LEASE_TIME_LENTH].toString()
            order.quantity = if (leaseTimeLength.isEmpty()) {
                0.0
            } else {
                leaseTimeLength.toDouble()
            }
        }

        request.apply {
            // aheadPay maps to 0 and any other choice to 1; the radio group is read even while the
            // pay row is hidden.
            payType = if (payTimeMethod.checkedRadioButtonId == R.id.aheadPay) {
                0
            } else {
                1
            }
            goods = mutableListOf(order)
            remark = etRemark.text.toString()
            // Both values stay null until a map result arrives, but the earlier fullAddress check
            // makes that case return before this point.
            lat = orderAddress.dimension
            lng = orderAddress.longitude
            businessId = userSelBusinessId
            businessPhone = businessPhoneNumber.text.toString()
            // A coupon is attached only if an amount calculation has succeeded.
            amountProtocol?.let {
                couponGainId = it.couponGainId
            }
        }
        return request
    }

    private fun alertCreateOrderDesc() {
        // Validation runs before the price-tip request, so the tip call is made only for a
        // complete order.
        val orderInfo = getOrderInfo() ?: return
        val orderGoods: List<NewOrderGoods> = orderInfo.goods ?: return

        // Uses the first goods entry, which is the only one getOrderInfo creates. When showTips is
        // false the order is created at once; a reply without data does nothing.
        OrderRepository.getDefault()?.getOrderPriceDesc(
            orderGoods.first().goodsId,
            orderGoods.first().type
        )?.let { observable ->
            observable.subscribe({ resp ->
                resp.data?.let { priceDesc ->
                    if (priceDesc.showTips) {
                        DialogUtil.twoButtonDialog(
                            this@OrderConfirmActivity,
                            priceDesc.title,
                            priceDesc.content,
                            "取消", "继续呼叫",
                            null,
                            OnClickListener {
                                createOrder()
                            }
                        ).show()
                    } else {
                        createOrder()
                    }
                }
            }, {
                this.showToast(it.message)
            })
        }
    }

    internal fun createOrder() {
        // Builds a new request instead of reusing the one from alertCreateOrderDesc, so it
        // reflects the inputs at confirm time.
        val orderInfo = getOrderInfo() ?: return

        // On success the page waits 800 ms, then opens the new order's detail screen and finishes;
        // a reply without data leaves the page open.
        OrderRepository.getDefault()?.newCreateOrder(orderInfo)
            ?.let { observable ->
                observable.subscribe({ resp ->
                    resp.data?.let { data ->
                        WeakRefHandler {
                            false
                        }.postDelayed({
                            NewOrderDetailActivity.start(
                                this@OrderConfirmActivity,
                                data.orderId
                            )
                            finish()
                        }, 800)
                    }
                }, {
                    this.showToast(it.message)
                })
            }
    }

    /**
     * Any event posted with this tag closes the page; the payload is not read.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "finish_order_confirm")
    fun closeOrderConfirmPage(event: Any) {
        finish()
    }
}
