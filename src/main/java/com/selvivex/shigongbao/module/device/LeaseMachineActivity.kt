/*
 * Lets the user book a machine for a project address. The user picks a first-level and a
 * second-level category, swipes through that category's goods, chooses entry and exit dates and a
 * number of hours, sees the price breakdown and places an order. getData fetches the service rate
 * and transport fee and starts a chain of requests: getFirstCategory → initTab → getSecCategory →
 * setSec → getLast → loadMachines, each step running in the previous one's success callback. The
 * centred machine is stored in selectedMachine, and countSum recomputes the totals whenever that
 * machine or the hour field changes. The order button checks the dates, hours and machine, calls
 * createOrder, then opens the order detail screen and closes this one.
 */
package com.selvivex.shigongbao.module.device

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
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
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.DeviceRepository
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.interfaces.MyOptionListener
import com.selvivex.shigongbao.interfaces.OnDataSelectListener
import com.selvivex.shigongbao.manager.PickerViewFactory
import com.selvivex.shigongbao.module.order.MatchingOrderDetailActivity
import com.selvivex.shigongbao.protocol.MachineProtocol.DeviceProtocol
import com.selvivex.shigongbao.protocol.MachineTypeProtocol.Category
import com.selvivex.shigongbao.protocol.OrderProtocol
import com.selvivex.shigongbao.widget.LeaseRulePop
import com.orhanobut.logger.Logger
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter
import com.yarolegovich.discretescrollview.transform.Pivot
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

import kotlinx.android.synthetic.main.activity_lease_merchine.*

import org.simple.eventbus.EventBus

import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

class LeaseMachineActivity :BaseDefaultActivity(){

    /**
     * The machine used for the totals and the order. loadMachines and scroll ends set it; it is
     * cleared to null when a category has no goods or loading fails.
     */
    private var selectedMachine:DeviceProtocol?=null

    private var adapter:GoodsAdapter?=null

    /**
     * Wraps adapter for endless scrolling. Its getRealPosition turns a wrapped adapter position
     * back into an index into the goods list.
     */
    private var infiniteScrollAdapter: InfiniteScrollAdapter<GoodsAdapter.MyViewHolder>?=null

    /**
     * Both stay 0.0 until queryServiceFee and getTransport answer, so totals computed before then
     * leave out the service fee and transport.
     */
    private var serviceRate = 0.0
    private var transportFee = 0.0

    private var width = 0

    /**
     * Read from the launch extras in initViews; addressId is sent with the order, and addressName
     * is only shown on screen.
     */
    var addressId:String?=""
    private var addressName:String?=""

    /**
     * First-level categories in tab order; a tab's position indexes this list.
     */
    private var firstCategories: List<Category> = ArrayList()
    /**
     * Second-level lists keyed by first-level category name, filled by getSecCategory and read by
     * setSec.
     */
    private var secondCategories = HashMap<String, ArrayList<Category>>()

    /**
     * Path of the category whose goods setSec last requested, in the form 1-pid-cid.
     */
    private var categoryPath = ""


    override fun getLayoutResID(): Int {
        return R.layout.activity_lease_merchine
    }

    companion object {
        /**
         * These extra keys must match the ones read in initViews.
         */
        fun startMachineActivity(context: Context, addressId: String, addressName: String) {
            val bundle = Bundle()
            bundle.putString("addressId", addressId)
            bundle.putString("addressName", addressName)
            ActivityUtils.startActivity(
                context,
                LeaseMachineActivity::class.java,
                bundle
            )
        }
    }

    /**
     * Computes total = sum + (sum + transport) × rate + transport, where sum = price × hours, so
     * the service fee is charged on rent plus transport. Example: price 200, 5 hours, transport
     * 100, rate 0.05 gives sum 1000, rentWithTransport 1100, serviceFee 55, rentWithFee 1055,
     * total 1155. It runs only with a selected machine and an hour value other than empty or "0";
     * otherwise the display is zeroed.
     */
    private fun countSum() {
        if (lease_merchine_hours.text.toString() != "" && lease_merchine_hours.text.toString() != "0" && selectedMachine != null) {
            val price = selectedMachine?.price

            val time = StringUtil.getTxtString(lease_merchine_hours)

            // Operands go to NumberUtils as strings; price is nullable and is used only after the
            // null check on selectedMachine above.
            val sum = NumberUtils.multiple(price.toString(),time)

            val rentWithTransport = NumberUtils.add(sum,transportFee.toString())
            val serviceFee = NumberUtils.multiple(rentWithTransport,serviceRate.toString())
            val rentWithFee = NumberUtils.add(sum,serviceFee)
            val total = NumberUtils.add(rentWithFee,transportFee.toString())
            val latestSum = NumberUtils.format(total)//应付总额
            tvLeaseSum.text = "￥$latestSum"
            stvPrice.setRightString("￥${NumberUtils.formatDecimal(price!!, 2)}" + "/小时")
            stvHours.setRightString("$time" + "小时")
            stvServiceFee.setRightString("￥${NumberUtils.format(serviceFee)}")
            stvPaySum.setRightString("￥${NumberUtils.format(latestSum)}")
        } else {
            resetCountSum()
        }
    }

    /**
     * Zeroes the breakdown. It is used when the hours are cleared, or when no machine is available
     * for the chosen category.
     */
    private fun resetCountSum() {
        tvLeaseSum.text = "￥0.00"
        stvPrice.setRightString("")
        stvHours.setRightString("")
        stvServiceFee.setRightString("￥0.00")
        stvPaySum.setRightString("￥0.00")
    }

    /**
     * 弹出时间选择器
     */
    private fun initDateDialog() {
        // selectedDate is today and is the entry picker's start; endTimeStart is its end.
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endTimeStart = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // The exit picker starts from tomorrow, or from the entry date when that is later. The
        // entry picker is given today and today plus 15 days.
        startDate.add(Calendar.DATE, +1)
        selectedDate.time = Date()
        endTimeStart.add(Calendar.DATE, +15)
        //入场时间
        RxClick.clicks(tvLeaseStartTime, object : OnClickListener {
            override fun onClick(view: View) {
                PickerViewFactory.showTimePickerView(
                    this@LeaseMachineActivity,
                    selectedDate,
                    endTimeStart,
                    object : OnDataSelectListener {
                        override fun onSelected(data: Any) {
                            Logger.d(data.toString())
                            tvLeaseStartTime.text = TimeUtils.millToDate(data.toString())
                        }
                    })
            }
        })
        //退场时间
        RxClick.clicks(tvLeaseEndTime, object : OnClickListener {
            override fun onClick(view: View) {
                val startTime = tvLeaseStartTime.text.toString()
                if (TextUtils.isEmpty(startTime)) {
                    ToastUtils.showShortToast(this@LeaseMachineActivity, "请先选择入场时间")
                    return
                }
                // endDate is rebuilt from the shown entry date on every click. Changing the entry
                // date therefore moves the exit picker's upper bound to entry plus 30 days, and its
                // lower bound to the entry date when that is after tomorrow.
                endDate.time = Date(TimeUtils.dateToStamp(startTime, "yyyy-MM-dd"))
                // The clone matters because endDate is moved 30 days forward next; sharing one
                // object would move the lower bound with it. Example: with today as day 4 and
                // entry on day 10, the exit range is day 10 to day 40. With entry on day 4, it is
                // day 5 (tomorrow) to day 34.
                val exitStart = if (endDate.after(startDate)) endDate.clone() as Calendar else startDate
                endDate.add(Calendar.DATE, +30)
                PickerViewFactory.showTimePickerView(
                    this@LeaseMachineActivity,
                    exitStart,
                    endDate,
                    object : OnDataSelectListener {
                        override fun onSelected(data: Any) {
                            tvLeaseEndTime.text = TimeUtils.millToDate(data.toString())
                        }
                    })
            }
        })
    }

    /**
     * The launch extras are read first because the order button wired in initListener sends
     * addressId.
     */
    override fun initViews() {
        addressId = intent?.getStringExtra("addressId")
        addressName = intent?.getStringExtra("addressName")

        initListener()

        width = ScreenUtils.getScreenWidth(this)

        //设备类型
        layoutSecTypeMachine.setDefTextColor(resources.getColor(R.color.color303030))
        // -0x1 is the ARGB int 0xFFFFFFFF, opaque white.
        layoutSecTypeMachine.setSelctTextColor(-0x1)
        layoutSecTypeMachine.setBackgroudColor(-0x1)
        //使用时长
        lease_merchine_hours.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                if(text.isNotBlank()){
                    if (text.startsWith("0")){
                        // Editing s in place reruns afterTextChanged, so "05" becomes "5" and is
                        // then evaluated normally.
                        s!!.replace(0,1,"")
                    }else{
                        val currentHour = BigDecimal(s?.toString())
                        val maxHour = BigDecimal(300)
                        if (currentHour.compareTo(maxHour)>0){
                            lease_merchine_hours.setText("300")
                            lease_merchine_hours.setSelection(StringUtil.getTxtString(lease_merchine_hours).length)
                            showToast("超过最长使用时长")
                        }else{
                            countSum()
                        }
                    }
                }else{
                    // An empty field zeroes the totals instead of computing with no hours.
                    resetCountSum()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Only shows the warning; the leading zero is removed in afterTextChanged.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()
                if (text.isNotBlank()) {
                    if (text.startsWith("0")) {
                        s.toString().replace("0","")
                        showToast("使用时长不能以0开头")
                        return
                    }
                }
            }
        })
        layoutSecTypeMachine.setOnItemClick(object : MyOptionListener {
            override fun onClick(merchineTypeBean: Category) {
                // Same 1-pid-cid format that setSec builds for the first second-level entry; for
                // example, pid 12 and cid 34 give 1-12-34.
                val path = "1-${merchineTypeBean.pid}-${merchineTypeBean.cid}"

                getLast(path)
            }

            override fun onClick(i: Int) {

            }

        })

        // Shows an n/100 counter up to 100 characters; past that, only the toast appears and the
        // counter keeps its last value.
        etRemark.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (etRemark.length() > 100){
                    showToast("最多只能输入100个字符")
                }else{
                    tvRemarkCount.text = "${etRemark.length()}/100个字"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }
    /**
     * Wires the date pickers, the detail toggle, the rule popup and the order button; initViews
     * calls it once.
     */
    private fun initListener() {
        initDateDialog()
        RxClick.clicks(lease_merchine_detail_tv, object : OnClickListener {
            override fun onClick(view: View) {
                showDetail()
            }
        })
        //点击任意区域 收起查看详情
        RxClick.clicks(layoutLeaseEmpty, object : OnClickListener {
            override fun onClick(view: View) {
                layoutLeaseDetail.visibility = View.GONE
            }
        })

        RxClick.clicks(ivLeaseRule,object :OnClickListener{
            override fun onClick(view: View) {
                LeaseRulePop(this@LeaseMachineActivity).showPopupWindow()
            }
        })
        // Checks fields in screen order and stops with a toast at the first missing one: entry
        // date, exit date, hours, then machine.
        RxClick.clicks(lease_merchine_call, object : OnClickListener {
            override fun onClick(view: View) {
                val param = OrderProtocol()
                if (TextUtils.isEmpty(StringUtil.getTxtString(tvLeaseStartTime))){
                    showToast("请选择入场时间")
                    return
                }
                // The entry date string is parsed with the yyyy-MM-dd pattern and converted from
                // milliseconds to seconds.
                param.rentStartTime = TimeUtils.ms2second(
                    TimeUtils.dateToStamp(
                        tvLeaseStartTime.text.toString(),
                        "yyyy-MM-dd"
                    )
                )
                if (TextUtils.isEmpty(StringUtil.getTxtString(tvLeaseEndTime))){
                    showToast("请选择退场时间")
                    return
                }

                // Adding 86400 − 1 seconds moves the end to the last second of the exit day. Entry
                // and exit on the same date therefore span 86399 seconds.
                param.rentEndTime = TimeUtils.ms2second(
                    TimeUtils.dateToStamp(
                        tvLeaseEndTime.text.toString(),
                        "yyyy-MM-dd"
                    )
                )+86400 -1L
                val rentHours = StringUtil.getTxtString(lease_merchine_hours)
                if (rentHours.isNullOrBlank()){
                    showToast("请输入使用时长")
                    return
                }
                // Hours are sent as seconds: 8 hours becomes 28800.
                if(rentHours.toInt()>0){
                    param.rentHours = rentHours.toLong()*3600
                }else{
                    showToast("请输入使用时长")
                    return
                }
                // The order carries one goods id, the selected machine's; a machine without a
                // goodsId counts as no selection.
                val goodsIds = ArrayList<String>()
                selectedMachine?.let {
                    it.goodsId?.let { gid -> goodsIds.add(gid) }
                }
                if(goodsIds.isEmpty()){
                    ToastUtils.showShortToast(this@LeaseMachineActivity, "请选择机械")
                    return
                }
                param.goodsIdList = goodsIds
                param.addressId = addressId
                param.remark = etRemark.text.toString()
                OrderRepository.getDefault()?.createOrder(param)
                    ?.subscribe({ response ->
                        showToast("下单成功")
                        // Posts an empty payload with the tag orderCreated, for subscribers of
                        // that tag.
                        EventBus.getDefault().post("", "orderCreated")
                        // The 800 ms delay lets the success toast show before the detail screen
                        // opens with the new order id and status 1, and this screen finishes.
                        WeakRefHandler(Handler.Callback { false }).postDelayed(object :Runnable{
                            override fun run() {
                                val bundle = Bundle()
                                bundle.putString(MatchingOrderDetailActivity.ORDER_ID, response.data)
                                bundle.putInt(MatchingOrderDetailActivity.ORDER_STATUS, 1)
                                ActivityUtils.startActivity(
                                    this@LeaseMachineActivity,
                                    MatchingOrderDetailActivity::class.java,
                                    bundle
                                )
                                finish()
                            }

                        },800)

                    }, {
                        showAPIError(it)

                    })
            }
        })

    }
    /**
     * Tabs are added before the listener is attached. TabLayout selects the first added tab on its
     * own, and this listener never sees that selection, so the first tab's second-level list is
     * requested explicitly at the end.
     */
    private  fun initTab(){
        firstCategories.forEach {
            tbFirstTypeMachine.addTab(tbFirstTypeMachine.newTab().setText(it.name))
        }
        tbFirstTypeMachine.addOnTabSelectedListener(object:TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // secondCategories caches second-level categories by first-level name, so each tab
                // is fetched only once.
                if (secondCategories[firstCategories[tab!!.position].name] == null) {
                    getSecCategory(tab.position)
                } else {
                    setSec(firstCategories[tab.position].name)
                }
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })
        getSecCategory(0)
    }
    /**
     * The three requests run independently; only the category chain started by getFirstCategory
     * leads to machines being shown.
     */
    override fun getData(){
        lease_merchine_project_address.text = addressName
        getFirstCategory()

        OrderRepository.getDefault()?.queryServiceFee()?.subscribe({ response ->
            serviceRate = response.data.rate
        }, { throwable -> showAPIError(throwable) })


        DeviceRepository.getDefault()?.getTransport()?.subscribe(
            { response -> transportFee = response.data},
            { throwable -> showAPIError(throwable) }
        )
    }
    /**
     * Rebuilds the carousel with a new adapter for each goods list, or hides it when the list is
     * empty. In the empty case, selectedMachine is left for the caller to clear.
     */
    private fun loadMachines(optionData: List<DeviceProtocol>){
        if (optionData.isNullOrEmpty()) {
            pickerView.visibility = View.GONE
            return
        }
        if (pickerView.visibility == View.GONE) {
            pickerView.visibility = View.VISIBLE
        }
        adapter = GoodsAdapter(this, optionData)
        pickerView.setOrientation(DSVOrientation.HORIZONTAL)
        pickerView.setOffscreenItems(5)
        pickerView.setOverScrollEnabled(true)
        pickerView.setItemTransformer(
            ScaleTransformer.Builder()
                .setMaxScale(1.05f)
                .setMinScale(0.72f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build()
        )
        pickerView.setSlideOnFlingThreshold(500)
        infiniteScrollAdapter  = InfiniteScrollAdapter.wrap(adapter!!)
        pickerView.adapter = infiniteScrollAdapter
        pickerView.addScrollStateChangeListener(object :DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>{
            // The item that stops in the centre is highlighted and becomes the selection.
            // getRealPosition maps the endless adapter's index back into optionData, so the totals
            // follow it.
            override fun onScrollEnd(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
                currentItemHolder.itemView.findViewById<LinearLayout>(R.id.layoutMachine).setBackgroundResource(R.drawable.huise)
                selectedMachine = adapter?.getItem(infiniteScrollAdapter?.getRealPosition(adapterPosition)!!)
                countSum()
            }

            // The highlight is removed as soon as a scroll starts, so only a settled item shows
            // it.
            override fun onScrollStart(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
                currentItemHolder.itemView.findViewById<LinearLayout>(R.id.layoutMachine).setBackgroundResource(R.drawable.nom_bg)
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
        // onScrollEnd only fires after a scroll. Without this, a freshly loaded list would have no
        // selected machine until the user swipes, and the totals would keep the previous price.
        selectedMachine = optionData[0]
        countSum()
    }
    /**
     * Requests children of root id "1". With no first-level categories the screen cannot offer
     * anything, so it closes.
     */
    private fun getFirstCategory(){
        DeviceRepository.getDefault()?.getFstCategory("1")?.subscribe(
            { response ->
                if (response.data?.categoryList.isNullOrEmpty()) {
                    showToast("未获取到设备分类")
                    finish()
                    return@subscribe
                }
                response.data?.let {
                    firstCategories = it.categoryList
                    initTab()
                }
            },
            { throwable -> showAPIError(throwable) }
        )
    }
    /**
     * getFstCategory is called again with the tab's cid to fetch that category's children.
     * position is captured, so the response is stored under the name of the tab that asked.
     */
    private fun getSecCategory(position: Int){
        val secondCategoryList = ArrayList<Category>()
        DeviceRepository.getDefault()
            ?.getFstCategory(firstCategories[position].cid)
            ?.subscribe({ response ->
                secondCategoryList.addAll(response.data.categoryList)
                secondCategories[firstCategories[position].name] = secondCategoryList
                setSec(firstCategories[position].name)
            }, { throwable -> showAPIError(throwable) })
    }
    /**
     * Shows the second-level list and loads the goods of its first entry. A missing or empty list
     * returns without touching the chips or the machines.
     */
    private fun setSec(firstCategoryName:String){
        val secType = secondCategories[firstCategoryName]
        if (secType?.isEmpty() == false) {
            layoutSecTypeMachine.setMerchineData(secType, width)
        }
        if (secType.isNullOrEmpty()) {
            return
        }
        categoryPath = "1-${secType[0].pid}-${secType[0].cid}"
        getLast(categoryPath)
    }
    /**
     * Loads goods for a category path. A null body, an empty goods list and a failed request all
     * end the same way: the picker is hidden, the selection is cleared and the totals are zeroed.
     */
    private fun getLast(categoryPath:String){
        DeviceRepository.getDefault()?.getLastCategory(categoryPath)?.subscribe(
            {
                    response ->
                if (response.data == null || response.data.goodsList.isNullOrEmpty()) {
                    loadMachines(mutableListOf())
                    // Cleared after loadMachines, because its empty-list branch returns before
                    // touching selectedMachine.
                    selectedMachine = null
                    resetCountSum()
                    return@subscribe
                }
                response.data?.let {
                    loadMachines(it.goodsList)
                }
            },{ throwable ->
                showAPIError(throwable)
                Logger.d(throwable.message)
                loadMachines(mutableListOf())
                selectedMachine = null
                resetCountSum()})
    }
    /**
     * Toggles the fee breakdown panel; tapping layoutLeaseEmpty only closes it.
     */
    private fun showDetail() {
        if (layoutLeaseDetail.visibility == View.VISIBLE) {
            layoutLeaseDetail.visibility = View.GONE
        } else {
            layoutLeaseDetail.visibility = View.VISIBLE
        }
    }
}
