/*
 * Lets the user choose a material item and place an order for it. getData loads the top categories
 * and the service rate. initTab builds one tab per category, getSecCategory fetches and caches
 * that category's subcategories, and setSec fills the second-level selector before getLast fetches
 * the goods. loadMachines shows the goods in a looping horizontal picker, and settling on an item
 * sets selectedMachine and calls calcOrderAmountSum for a server-side price breakdown. The arrival
 * date and the address come back through onActivityResult. getOrderInfo checks the form and builds
 * the OrderProtocol that both the detail screen and createOrder use, reading the shared fields
 * selectedMachine, amountProtocol, orderAddress, serviceRate and transportFee.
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
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.hyphenate.easeui.protocol.EaseCommonAddressProtocol
import com.hyphenate.easeui.ui.MapActivity
import com.selvivex.shigongbao.utils.setVisible
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.utils.ScreenUtils
import com.selvivex.library.utils.StringUtil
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
import com.selvivex.shigongbao.module.order.MatchingOrderDetailActivity
import com.selvivex.shigongbao.protocol.AmountProtocol
import com.selvivex.shigongbao.protocol.MachineProtocol
import com.selvivex.shigongbao.protocol.MachineTypeProtocol.Category
import com.selvivex.shigongbao.protocol.OrderProtocol
import com.selvivex.shigongbao.protocol.ProjectProtocol
import com.selvivex.shigongbao.protocol.UserInfoProtocol
import com.selvivex.shigongbao.utils.DialogUtil
import com.selvivex.shigongbao.widget.DialogFactory
import com.selvivex.shigongbao.widget.LeaseRulePop
import com.selvivex.shigongbao.widget.ShadowContainer
import com.orhanobut.logger.Logger
import com.sunyuan.calendarlibrary.model.CalendarDay
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter
import com.yarolegovich.discretescrollview.transform.Pivot
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_materials.*

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * getLayoutResID supplies fragment_materials, the layout whose synthetic view properties every
 * member below reads.
 */
class MaterialsFragment : BaseDefaultFragment() {

    /**
     * Created on the first showAuthDialog call and reused after that.
     */
    private var authDialog: Dialog? = null

    /**
     * Item currently centred in the picker. It is null after getLast gets an empty or failed goods
     * response, and calcOrderAmountSum, getOrderInfo and clearUi all read it.
     */
    private var selectedMachine: MachineProtocol.DeviceProtocol? = null
    /**
     * Last price breakdown from getOrderAmountSum. getOrderInfo attaches it and its couponGainId
     * when present.
     */
    private var amountProtocol: AmountProtocol? = null
    /**
     * Stays 0.0 until queryServiceFee in getData succeeds, and is only forwarded to
     * MainOrderDetailActivity.
     */
    private var serviceRate: Double = 0.0
    /**
     * Copied from shippingFee of the latest amount response.
     */
    private var transportFee: Double = 0.0

    private var adapter: GoodsAdapter? = null
    /**
     * Wraps adapter so the picker loops, so scroll positions must be mapped back with
     * getRealPosition before indexing adapter.
     */
    private var infiniteScrollAdapter: InfiniteScrollAdapter<GoodsAdapter.MyViewHolder>? = null
    /**
     * Reloaded on every onStart and handed to MapActivity as its list of saved addresses.
     */
    var commonAddressList: List<EaseCommonAddressProtocol>? = null

    private var project: ProjectProtocol? = null
    /**
     * Reloaded on every onStart. Its thirdPlatformUserDTO decides whether the address picker may
     * open.
     */
    var userInfo: UserInfoProtocol? = null
    private var width: Int = 0

    /**
     * One-shot flag set when the user settles on a picker item. formatPriceElement consumes it to
     * empty the quantity field, so a quantity typed for the previous item is not carried over.
     */
    private var needSetText = false

    /**
     * onActivityResult compares the request code with this value to recognise the CalendarActivity
     * result.
     */
    private val REQUEST_INTENT = 0x01
    private var addressId: String = ""
    private var addressName = ""
    /**
     * Tab positions index straight into this list.
     */
    private var topCategory: List<Category> = ArrayList()
    /**
     * Cache of second-level categories keyed by top category name. Revisiting a tab reuses the
     * entry instead of querying again, and two top categories with equal names would share one
     * entry.
     */
    private var subCategory = HashMap<String, ArrayList<Category>>()
    /**
     * Built as "3-pid-cid". For example, pid "12" with cid "34" gives "3-12-34".
     */
    private var categoryPath = ""
    /**
     * Filled from the MapActivity result and replaced with a fresh instance by clearUi.
     * getOrderInfo refuses to build an order while its fullAddress is empty.
     */
    private var orderAddress = OrderProtocol.OrderAddress()

    override fun initViews(view: View) {
        initListener()
        width = ScreenUtils.getScreenWidth(activity)
        layoutSecTypeMachine.setDefTextColor(Color.WHITE)
        layoutSecTypeMachine.setSelctTextColor(Color.WHITE)
        // Replacing text inside afterTextChanged fires this watcher again. "05" becomes "5", and
        // the second pass recalculates. "00" becomes "0", then "", and then stops at the blank
        // branch.
        lease_merchine_hours.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val counts = s.toString()
                // A cleared field does not recalculate, so the totals from the last quantity stay
                // on screen.
                if (counts.isBlank()) {
                    // 空输入不处理
                } else if (counts.startsWith("0")) {
                    s?.replace(0, 1, "")
                } else {
                    calcOrderAmountSum()
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // onTextChanged runs before afterTextChanged, so the toast appears for the text that
            // is about to lose its zero.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val counts = s.toString()
                if (counts.isNotBlank() && counts.startsWith("0")) {
                    showToast("使用时长不能以0开头")
                }
            }
        })
        layoutSecTypeMachine.setOnItemClick(object : MyOptionListener {
            override fun onClick(position: Int) {
            }

            override fun onClick(merchineTypeBean: Category) {
                // Same "3-pid-cid" format as setSec, so picking a subcategory reloads the picker
                // with that subcategory's goods.
                val path = "3-" + merchineTypeBean.pid + "-" + merchineTypeBean.cid
                getLast(path)
            }
        })
        // Schedules a scroll to the bottom and focus on the remark field 700 ms after the touch.
        // Returning false leaves normal touch handling to the EditText.
        etRemark.setOnTouchListener { v, event ->
            Handler().postDelayed({
                svMain.fullScroll(ScrollView.FOCUS_DOWN)
                if (!etRemark.isFocused) {
                    etRemark.requestFocus()
                }
            }, 700)
            false
        }
        etRemark.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This watcher never trims the text. Past 70 characters it only toasts, and the
                // counter keeps its last value.
                if (etRemark.length() > 70) {
                    showToast("最多只能输入70个字符")
                } else {
                    tvRemarkCount.text = "${etRemark.length()}/70个字"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * First refreshes the unit price and consumes needSetText. When that empties the field, the
     * blank check below calls clearUi. So settling on a new item clears the date, remark, address
     * and totals as well as the quantity.
     */
    private fun calcOrderAmountSum() {
        selectedMachine?.let { formatPriceElement(it, needSetText) }

        val counts = lease_merchine_hours.text.toString()
        if (counts.isBlank()) {
            clearUi()
            return
        }
        val count = counts.toFloat()
        selectedMachine?.let {
            // Sends the goods id, a null second argument and the quantity. The UI is updated only
            // when the response carries data.
            OrderRepository.default?.getOrderAmountSum(it.goodsId, null, count)
                    ?.subscribe({ protocol ->
                        protocol?.let {
                            protocol.data?.let {
                                amountProtocol = it
                                tvLeaseSum.text = Html.fromHtml(it.actualAmount)
                                discountAmount.text = Html.fromHtml(it.discountAmountStr)
                                // The discount row shows only for a positive value. "0" or a blank
                                // string hides it, and "5" shows it. The market row below follows
                                // the same rule.
                                var shouldVisible = if (!it.discountAmount.isBlank()) {
                                    it.discountAmount.toFloat() > 0
                                } else false
                                discountAmount.setVisible(shouldVisible)
                                shouldVisible = if (!it.marketAmount.isBlank()) {
                                    it.marketAmount.toFloat() > 0
                                } else false
                                marketAmount.setVisible(shouldVisible)
                                marketAmount.text = Html.fromHtml(it.marketAmountStr)
                                transportFee = it.shippingFee.toDouble()
                            }
                        }

                    }, { throwable ->
                        showAPIError(throwable)
                    })
        }
    }

    /**
     * Resets only the total text; the discount and market rows keep their state.
     */
    private fun resetCountSum() {
        tvLeaseSum.text = "0.00"
    }

    private fun initListener() {
        RxClick.clicks(ivLeaseRule, object : OnClickListener {
            override fun onClick(view: View) {
                LeaseRulePop(activity).showPopupWindow()
            }
        })
        // Opens the calendar in single-date mode. The chosen day returns to onActivityResult under
        // REQUEST_INTENT.
        RxClick.clicks(llInTime, object : OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity, CalendarActivity::class.java)
                intent.putExtra(CalendarActivity.CALENDAR_TYPE, CalendarActivity.TYPE_SINGLE)
                startActivityForResult(intent, REQUEST_INTENT)
                activity?.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_silent)
            }

        })
        RxClick.clicks(tvAddressManager, object : OnClickListener {
            override fun onClick(view: View) {
                // Managing addresses requires personalAuthState 1; any other state prompts for
                // identity verification instead.
                if (AccountManager.getDefault().personalAuthState != 1) {
                    showAuthDialog()
                    return
                }
                start(AddressManagerActivity::class.java)
            }
        })
        // Setting the text fires the quantity watcher, which recalculates. The minimum is 1, so 3
        // becomes 2 and 1 stays 1, and an empty field is left alone.
        RxClick.clicks(ivSubtract, object : OnClickListener {
            override fun onClick(view: View) {
                if (lease_merchine_hours.text.isNotEmpty()) {
                    var count = lease_merchine_hours.text.toString().toInt()
                    if (count > 1) {
                        lease_merchine_hours.text = Editable.Factory.getInstance().newEditable("${--count}")
                    }
                }
            }
        })
        // Same as subtract but capped at 100: 99 becomes 100 and 100 stays.
        RxClick.clicks(ivPlus, object : OnClickListener {
            override fun onClick(view: View) {
                if (lease_merchine_hours.text.isNotEmpty()) {
                    var count = lease_merchine_hours.text.toString().toInt()
                    if (count < 100) {
                        lease_merchine_hours.text = Editable.Factory.getInstance().newEditable("${++count}")
                    }
                }
            }

        })
        RxClick.clicks(lease_merchine_project_address, object : OnClickListener {
            override fun onClick(view: View) {
                // The map opens only after four checks in order: identity verification, an
                // existing wallet account, wallet authStatus 1 and a non-blank contract number.
                // Each failed check shows its own dialog, and the coarse location permission is
                // requested last.
                if (AccountManager.getDefault().personalAuthState != 1) {
                    showAuthDialog()
                    return
                }
                if (userInfo?.thirdPlatformUserDTO == null) {
                    DialogFactory.noticeOpenWallet(activity, false)
                    return
                }
                if (userInfo?.thirdPlatformUserDTO?.authStatus != 1) {
                    DialogFactory.noticeOpenWallet(activity, true)
                    return
                }
                if (userInfo?.thirdPlatformUserDTO?.contractNo.isNullOrBlank()) {
                    DialogFactory.showNotSign(activity)
                    return
                }
                RxPermissions(activity)
                        .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe { aBoolean ->
                            if (aBoolean) {
                                val intent = Intent(activity, MapActivity::class.java)
                                if (commonAddressList != null) {
                                    // MapActivity reads this extra as an ArrayList, so the cast
                                    // requires the repository's list to be an ArrayList.
                                    intent.putExtra("intent_extra_data", commonAddressList as ArrayList<EaseCommonAddressProtocol>)
                                } else {
                                    intent.putExtra("intent_extra_data", ArrayList<EaseCommonAddressProtocol>())
                                }

                                startActivityForResult(intent, MapActivity.REQUEST_CODE_MAP)
                            } else {
                                showToast("请允许使用定位权限")
                            }
                        }
            }
        })
        //去下单
        RxClick.clicks(rlOrderDetail, object : OnClickListener {
            override fun onClick(view: View) {
                // Builds the order twice: once to run the checks and return early, then again for
                // the value passed on. The checks and their toasts run on both calls.
                if (getOrderInfo() == null) return
                val bean = getOrderInfo()!!
                // The quantity is passed as the raw field text, with the unit price, service rate
                // and transport fee beside the order.
                MainOrderDetailActivity.start(activity, bean, selectedMachine?.price, StringUtil.getTxtString(lease_merchine_hours), serviceRate, transportFee)
            }
        })
        //创建订单
        RxClick.clicks(lease_merchine_call, object : OnClickListener {
            override fun onClick(view: View) {
                if (getOrderInfo() == null) return
                // On success it clears the form and posts the "orderCreated" event. 800 ms later
                // it opens the matching-order screen with the returned id in protocol.data and
                // orderStatus 1.
                OrderRepository.default?.createOrder(getOrderInfo()!!)?.subscribe({ protocol ->
                    showToast("下单成功")
                    clearUi()
                    EventBus.getDefault().post("", "orderCreated")
                    val handler = WeakRefHandler(Handler.Callback {
                        false
                    })
                    handler.postDelayed({
                        val bundle = Bundle()
                        bundle.putString("orderId", protocol.data)
                        bundle.putInt("orderStatus", 1)
                        ActivityUtils.startActivity(activity, MatchingOrderDetailActivity::class.java, bundle)
                    }, 800)

                }, { throwable -> showAPIError(throwable) })
            }

        })
    }

    /**
     * Shown only while the hosting activity is not destroyed. The confirm button opens
     * PersonalAuthActivity.
     */
    fun showAuthDialog() {
        if (authDialog == null) {
            authDialog = DialogUtil.twoButtonDialog(activity, "提示", "您还未实名认证，是否现在去认证？",
                    "取消", "去认证", null, object : OnClickListener {
                override fun onClick(view: View) {
                    start(PersonalAuthActivity::class.java)
                }
            })
        }
        if (!activity.isDestroyed) {
            authDialog?.show()
        }
    }


    /**
     * A missing address, date, quantity text or material each toasts and returns null. Otherwise
     * the order is filled from the picker item, the form and the last price breakdown.
     */
    fun getOrderInfo(): OrderProtocol? {
        val fullAddress = orderAddress.fullAddress
        if (fullAddress == null || fullAddress.isEmpty()) {
            showToast("请选择地址")
            return null
        }
        val bean = OrderProtocol()
        val rentStartTimeString: String? = StringUtil.getTxtString(tvLeaseStartTime)
        if (TextUtils.isEmpty(rentStartTimeString)) {
            showToast("请选择到货时间")
            return null
        }
        // Parses the tag rather than the visible text, because onActivityResult stores a
        // "year-month-day" string there. The milliseconds are converted to seconds.
        bean.rentStartTime = TimeUtils.ms2second(TimeUtils.dateToStamp(tvLeaseStartTime.tag.toString(), "yyyy-MM-dd"))
        val num: String? = StringUtil.getTxtString(lease_merchine_hours)
        if (num.isNullOrBlank()) {
            showToast("请输入采购数量")
            return null
        }
        if (num.toInt() <= 0) {
            showToast("请输入采购数量")
        } else {
            bean.quantity = num.toInt()
        }

        val goodsIdList = ArrayList<String>()
        // The list holds at most one goods id, the centred picker item.
        selectedMachine?.goodsId?.let { goodsIdList.add(it) }
        if (goodsIdList.isEmpty()) {
            ToastUtils.showShortToast(activity, "请选择材料")
            return null
        }

        bean.valuationMethod = selectedMachine?.valuationMethod
        bean.valuationMethodName = selectedMachine?.valuationMethodName
        bean.goodsIdList = goodsIdList
        bean.addressId = addressId
        bean.remark = etRemark.text.toString()
        bean.addOrderAddressReq = orderAddress
        // Falls back to CategoryType.MECHANICAL.type when the item carries no topCategoryId.
        bean.topCategoryId = selectedMachine?.topCategoryId?: CategoryType.MECHANICAL.type
        amountProtocol?.let {
            bean.amountProtocol = it
            bean.couponGainId = it.couponGainId
        }
        return bean
    }

    /**
     * Resets every input, including the address and orderAddress, and rewrites the unit price. The
     * price line dereferences selectedMachine, so that field must be set when this runs.
     */
    fun clearUi() {
        tvLeaseStartTime.text = ""
        // Emptying the quantity fires its watcher on a blank string, which does nothing, so this
        // does not loop back into calcOrderAmountSum.
        lease_merchine_hours.text = Editable.Factory.getInstance().newEditable("")
        tvLeaseSum.text = ""
        tvPrice.text = ""
        etRemark.text = Editable.Factory.getInstance().newEditable("")
        lease_merchine_project_address.text = ""
        orderAddress = OrderProtocol.OrderAddress()
        tvPrice.text = "${NumberUtils.formatDecimal(selectedMachine!!.price, 2)}元/${selectedMachine?.valuationMethodName}"
        lease_merchine_hours.setText("")
        discountAmount.text = ""
        discountAmount.setVisible(false)
        marketAmount.text = ""
        marketAmount.setVisible(false)


    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_materials
    }

    /**
     * Starts the category chain and fetches the service rate; the rate subscription is registered
     * through addDisposable.
     */
    override fun getData() {
        lease_merchine_project_address.text = addressName
        getFirstCategory()
        addDisposable(OrderRepository.default?.queryServiceFee()
                ?.subscribe({
                    serviceRate = it.data.rate
                }
                        , { throwable -> showAPIError(throwable) }))
    }

    /**
     * Runs on every start, so address and user data changed on screens opened from here are read
     * again when the user comes back.
     */
    override fun onStart() {
        super.onStart()
        addDisposable(AddressRepository.default?.getAddressList()?.subscribe({ protocol -> commonAddressList = protocol.data }
        ) { throwable -> showAPIError(throwable) })
        UserRepository.default?.getUserInfo()?.subscribe({ protocol -> userInfo = protocol.data }
        ) { throwable -> showAPIError(throwable) }
    }

    /**
     * Adds one tab per top category before the listener is attached. TabLayout selects the first
     * added tab without notifying that later listener, so position 0 is loaded explicitly at the
     * end.
     */
    private fun initTab() {
        for (i in topCategory.indices) {
            tbFirstTypeMachine.addTab(tbFirstTypeMachine.newTab().setText(topCategory[i].name))
        }
        tbFirstTypeMachine.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Queries only for names not yet cached; a cached name goes straight to setSec.
                if (subCategory[topCategory[tab.position].name] == null) {

                    getSecCategory(tab.position)
                } else {
                    setSec(topCategory[tab.position].name)
                }
            }
        })
        getSecCategory(0)
    }


    private fun loadMachines(optionData: MutableList<MachineProtocol.DeviceProtocol>) {
        // An empty list hides the picker and returns, leaving adapter and selectedMachine as they
        // were, so getLast clears selectedMachine itself.
        if (optionData.isEmpty()) {
            pickerView.visibility = View.GONE
            return
        } else {
            if (pickerView.visibility == View.GONE) {
                pickerView.visibility = View.VISIBLE
            }
        }
        adapter = GoodsAdapter(activity, optionData).apply {
            setCirculationCount(1)
        }
        // Shows the first item's price at once; if needSetText is still true, this also empties
        // the quantity field.
        formatPriceElement(optionData[0], needSetText)
        pickerView.setOrientation(DSVOrientation.HORIZONTAL)
        // No offscreen items are kept. The centred item scales to 1.05 and the others to 0.92
        // around their centres, and a fling faster than 500 moves to the next item.
        pickerView.setOffscreenItems(0)
        pickerView.setOverScrollEnabled(true)
        val transformer = ScaleTransformer.Builder()
                .setMaxScale(1.05f)
                .setMinScale(0.92f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build()
        pickerView.setItemTransformer(transformer)
        pickerView.setSlideOnFlingThreshold(500)

        infiniteScrollAdapter = InfiniteScrollAdapter.wrap(adapter!!)
        pickerView.setAdapter(infiniteScrollAdapter)


        val scrollListener = object : DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder> {

            // The item leaving the centre loses its shadow and gets the grey name background;
            // onScrollEnd restores the shadow and the blue background on the new centre item.
            override fun onScrollStart(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
                (currentItemHolder.itemView as ShadowContainer).setDrawShadow(false)
                currentItemHolder.itemView.findViewById<TextView>(R.id.tvMachineName).setBackgroundResource(R.drawable.bg_bottom_radius_gray_8dp)
            }

            override fun onScrollEnd(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
                (currentItemHolder.itemView as ShadowContainer).setDrawShadow(true)
                currentItemHolder.itemView.findViewById<TextView>(R.id.tvMachineName).setBackgroundResource(R.drawable.bg_bottom_radius_blue_8dp)
                // adapterPosition counts positions in the looping wrapper, so getRealPosition maps
                // it back to an index in adapter before the item is read.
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
        }
        // The listener reads only the adapter fields, so one per picker serves every later load.
        if (pickerView.tag == null) {
            pickerView.addScrollStateChangeListener(scrollListener)
            pickerView.tag = scrollListener
        }
        // Selects the first item directly, without waiting for a scroll to end.
        selectedMachine = optionData[0]

        // Refreshes the adapter 100 ms after setup with the same circulation count.
        Handler().postDelayed({
            adapter?.setCirculationCount(1)
            adapter?.notifyDataSetChanged()
        }, 100)
    }

    private fun formatPriceElement(machine: MachineProtocol.DeviceProtocol, needSetText: Boolean) {
        if (needSetText) {
            this.needSetText = false
            // Setting null text fires the quantity watcher on a blank string, which does nothing.
            lease_merchine_hours.setText(null)
        }
        estimateUseTip.text = "数量"
        ivLeaseRule.visibility = View.GONE
        // Price line formatted as price, "元/", then the item's valuationMethodName.
        tvPrice.text = "${(NumberUtils.formatDecimal(machine.price, 2))}元/${machine.valuationMethodName}"
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter = null
    }

    /**
     * Asks for the children of category "3". A null or empty result shows a toast and leaves the
     * tabs unbuilt.
     */
    private fun getFirstCategory() {
        DeviceRepository.default?.getFstCategory("3")?.subscribe({ protocol ->
            if (protocol.data == null || protocol.data.categoryList.isEmpty()) {
                showToast("未获取到设备分类")
            } else {
                topCategory = protocol.data.categoryList
                initTab()
            }
        }
        ) { throwable -> showAPIError(throwable) }
    }


    private fun getSecCategory(position: Int) {
        val cid = topCategory[position].cid
        // Uses the same getFstCategory call with the top category's cid. The result is cached even
        // when empty, and an empty list makes setSec change nothing, so the picker keeps the
        // previous goods.
        DeviceRepository.default?.getFstCategory(cid)?.subscribe({ baseProtocol ->
            val category2 = ArrayList<Category>()
            category2.addAll(baseProtocol.data.categoryList)
            subCategory[topCategory[position].name] = category2
            setSec(topCategory[position].name)
        }
        ) { throwable -> showAPIError(throwable) }

    }

    /**
     * Fills the second-level selector and immediately loads the goods of its first entry.
     */
    private fun setSec(name: String) {
        val secData = subCategory[name]
        // setSec is only called after subCategory holds this name, either just stored by
        // getSecCategory or found in the cache.
        if (!secData!!.isEmpty()) {
            layoutSecTypeMachine.setMerchineData(secData, width)
        }
        if (!secData.isEmpty()) {
            categoryPath = "3-" + secData[0].pid + "-" + secData[0].cid
            getLast(categoryPath)
        }
    }

    /**
     * Loads the goods for a "3-pid-cid" path. An empty response and a failure both hide the
     * picker, clear selectedMachine and reset the total.
     */
    private fun getLast(path: String) {
        DeviceRepository.default?.getLastCategory(path)?.subscribe({ protocol ->
            if (protocol?.data != null && protocol.data.goodsList.isNotEmpty()) {
                this.loadMachines(protocol.data.goodsList)
            } else {
                loadMachines(mutableListOf())
                // Cleared here because the empty branch of loadMachines leaves selectedMachine
                // untouched.
                selectedMachine = null
                resetCountSum()
            }
        }
        ) { throwable ->
            showAPIError(throwable)
            Logger.d(throwable.message)
            loadMachines(mutableListOf())
            selectedMachine = null
            resetCountSum()
        }
    }

    @Subscriber(tag = "upload_def_project", mode = ThreadMode.MAIN)
    fun update(msg: ProjectProtocol) {
        // Keeps the latest project posted with tag "upload_def_project", delivered on the main
        // thread; onSignOut clears it.
        this.project = msg
    }

    @Subscriber(tag = "signOut", mode = ThreadMode.MAIN)
    fun onSignOut(msg: Any) {
        this.project = null
    }


    private fun dayBetween(date1: CalendarDay, date2: CalendarDay): Long {
        val cal = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        // Treats CalendarDay.month as 1-based and subtracts 1 for Calendar's 0-based months. Only
        // year, month and day change, so both calendars keep the same time of day.
        cal.set(date1.year, date1.month - 1, date1.day)
        cal2.set(date2.year, date2.month - 1, date2.day)
        // 接着比较两个day的时间戳，并将计算的时间间隔单位转化为天数
        val beginTime = cal.timeInMillis
        val endTime = cal2.timeInMillis
        // Integer division by 86,400,000 ms. For example, the 1st to the 3rd of a month gives
        // 172,800,000 / 86,400,000 = 2.
        val betweenDays = (endTime - beginTime) / (1000 * 60 * 60 * 24)
        return betweenDays
    }

    private fun dateToWeek(date: CalendarDay): String {
        val cal = Calendar.getInstance()
        // Passes month unchanged, as Calendar's 0-based month, which matches onActivityResult
        // adding 1 for display.
        cal.set(date.year, date.month, date.day)
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6 for
        // weekTOChinese.
        return NumberUtils.weekTOChinese(cal.get(Calendar.DAY_OF_WEEK) - 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so the date and address keep their previous values.
        if (resultCode == Activity.RESULT_OK) {
            //接收从CalendarActivity回传的值
            if (requestCode == REQUEST_INTENT) {
                // The cast needs the "first_select_day" extra to be present.
                val calendarDay: CalendarDay = data?.getSerializableExtra("first_select_day") as CalendarDay
                // Shows the month as month + 1, the day and the weekday.
                tvLeaseStartTime.text = "${calendarDay.month + 1}月${calendarDay.day}日 星期${dateToWeek(calendarDay)}"
                tvLeaseStartTime.tag = "${calendarDay.year}-${calendarDay.month + 1}-${calendarDay.day}}"
            } else if (requestCode == MapActivity.REQUEST_CODE_MAP && data != null) {
                lease_merchine_project_address.text = data.getStringExtra("address")
                orderAddress.province = data.getStringExtra("province")
                orderAddress.city = data.getStringExtra("city")
                orderAddress.area = data.getStringExtra("area")
                // Missing coordinates become "0.0". The latitude is stored in the dimension field.
                orderAddress.longitude = data.getDoubleExtra("longitude", 0.0).toString()
                orderAddress.dimension = data.getDoubleExtra("latitude", 0.0).toString()
                orderAddress.fullAddress = data.getStringExtra("address")
                orderAddress.commonAddressId = data.getStringExtra("addressId")
                if (orderAddress.commonAddressId == null) {
                    // Without an addressId, the id becomes province, city and area joined
                    // together, so "P", "C" and "A" give "PCA", and a missing part is written as
                    // "null".
                    orderAddress.commonAddressId = "${data.getStringExtra("province")}${data.getStringExtra("city")}${data.getStringExtra("area")}"
                }
                orderAddress.projectName = data.getStringExtra("projectName")

            }
        }
    }

}
