package com.selvivex.shigongbao.module.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.EaseUIHelper
import com.hyphenate.easeui.protocol.EaseCommonAddressProtocol
import com.hyphenate.easeui.ui.ChatActivity
import com.hyphenate.easeui.ui.MapActivity
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.utils.ScreenUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.shigongbao.App
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.GoodsAdapter as MachineAdapter
import com.selvivex.shigongbao.base.BaseDefaultFragment
import com.selvivex.shigongbao.data.repository.AddressRepository
import com.selvivex.shigongbao.data.repository.DeviceRepository
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.interfaces.MyOptionListener
import com.selvivex.shigongbao.interfaces.OnPermissionCallback
import com.selvivex.shigongbao.manager.AccountManager
import com.selvivex.shigongbao.module.address.AddressManagerActivity
import com.selvivex.shigongbao.module.auth.PersonalAuthActivity
import com.selvivex.shigongbao.module.message.MessageActivity
import com.selvivex.shigongbao.module.order.MatchingOrderDetailActivity
import com.selvivex.shigongbao.protocol.AmountProtocol
import com.selvivex.shigongbao.protocol.MachineProtocol
import com.selvivex.shigongbao.protocol.MachineTypeProtocol
import com.selvivex.shigongbao.protocol.OrderProtocol
import com.selvivex.shigongbao.protocol.ProjectProtocol
import com.selvivex.shigongbao.protocol.UserInfoProtocol
import com.selvivex.shigongbao.utils.ChatUtils
import com.selvivex.shigongbao.utils.DialogUtil
import com.selvivex.shigongbao.widget.DialogFactory
import com.selvivex.shigongbao.widget.LeaseRulePop
import com.selvivex.shigongbao.widget.NewMessagePopup
import com.selvivex.shigongbao.widget.ObservableScrollView
import com.selvivex.shigongbao.widget.ShadowContainer
import com.orhanobut.logger.Logger
import com.sunyuan.calendarlibrary.model.CalendarDay
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter
import com.yarolegovich.discretescrollview.transform.Pivot
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import java.math.BigDecimal
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_main.*
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import razerdp.basepopup.BasePopupWindow

class MainFragment : BaseDefaultFragment() {
    override fun getLayoutResID(): Int {
        return R.layout.fragment_main
    }

    private val REQUEST_INTENT = 1
    private var addressId: String = ""
    private var addressName: String = ""
    private var transportFee = 0.0
    private var serviceRate = 0.0

    private var selectedMachine: MachineProtocol.DeviceProtocol? = null

    private var adapter: MachineAdapter? = null
    private var infiniteScrollAdapter: InfiniteScrollAdapter<MachineAdapter.MyViewHolder>? = null
    private var authDialog: AlertDialog? = null

    private var width = 0

    private var topCategory: List<MachineTypeProtocol.Category> = ArrayList()
    private var subCategory: HashMap<String, ArrayList<MachineTypeProtocol.Category>> = HashMap()
    private var categoryPath: String = ""

    var newMessagePopup: BasePopupWindow? = null

    var userInfo: UserInfoProtocol? = null

    private var project: ProjectProtocol? = null

    override fun initViews(view: View) {
        initListener()
        width = ScreenUtils.getScreenWidth(activity)

        layoutSecTypeMachine.setDefTextColor(Color.WHITE)
        layoutSecTypeMachine.setSelctTextColor(Color.WHITE)
        RxClick.clicks(ivUnReadMsg, OnClickListener {
            ChatUtils.getInstance().requestPermission(OnPermissionCallback { permit ->
                if (permit) {
                    this@MainFragment.start(MessageActivity::class.java)
                } else {
                    showToast("请允许使用相关权限")
                }
            })
        })

        lease_merchine_hours.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val txt = s.toString()
                if (!txt.isNullOrBlank()) {
                    // Editing s inside afterTextChanged fires this watcher again, so a run of
                    // leading zeros is stripped one per pass until the text no longer starts with
                    // 0.
                    if (txt.startsWith("0")) {
                        s?.replace(0, 1, "")
                    } else {
                        val bigDecimal = BigDecimal(txt)
                        // Values above 300 are clamped. setText("300") re-enters this watcher,
                        // which then takes the countSum branch because 300 is not greater than
                        // 300.
                        if (bigDecimal.compareTo(BigDecimal(300)) > 0) {
                            lease_merchine_hours.setText("300")
                            // setText puts the caret at the start, so it is moved back to the end
                            // of the new text.
                            lease_merchine_hours.setSelection(
                                StringUtil.getTxtString(lease_merchine_hours).length
                            )
                            showToast("超过最长使用时长")
                        } else {
                            countSum()
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val txt = s.toString()
                if (!txt.isNullOrBlank()) {
                    if (txt.startsWith("0")) {
                        s.toString().replace("0", "")
                        showToast("使用时长不能以0开头")
                    }
                }
            }

        })

        layoutSecTypeMachine.setOnItemClick(object : MyOptionListener {
            override fun onClick(position: Int) {

            }

            override fun onClick(merchineTypeBean: MachineTypeProtocol.Category) {
                // The category path has the form "1-pid-cid", the same form setSec builds for the
                // default subcategory.
                val path = "1" + "-" + merchineTypeBean.pid + "-" + merchineTypeBean.cid
                getLast(path)
            }
        })

        etRemark.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Wait for the keyboard, then scroll the remark field into view
                Handler().postDelayed({
                    svMain.fullScroll(View.FOCUS_DOWN)
                    if (!etRemark.isFocused) {
                        etRemark.requestFocus()
                    }
                }, 700)
                // Returning false leaves the touch to the EditText, so it still takes focus and
                // places the caret.
                return false
            }

        })
        etRemark.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (etRemark.length() > 70) {
                    showToast("最多只能输入70个字符")
                } else {
                    tvRemarkCount.text = "${etRemark.length()}/70个字"
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

        })
        svMain.setScrollViewListener(object : ObservableScrollView.ScrollViewListener {
            override fun onScrollChanged(scrollView: ObservableScrollView?, x: Int, y: Int, oldx: Int, oldy: Int) {
                if (y > 10) {
                    tvTitle.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                    tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.color303030))
                    ivTitleLine.visibility = View.VISIBLE
                    ivUnReadMsg.visibility = View.INVISIBLE
                } else {
                    tvTitle.background = null
                    tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    ivTitleLine.visibility = View.GONE
                    ivUnReadMsg.visibility = View.VISIBLE
                }
            }
        })
        EaseUIHelper.getInstance().setOnUnReadCallBack(object : EaseUIHelper.OnUnReadCallBack {
            override fun onReadMessage(unReadMsgCount: Int, message: EMMessage?) {
                setUnReadTag(unReadMsgCount)
                // The badge is updated before the null check, so a count-only callback still
                // refreshes the icon.
                if (message == null) {
                    return
                }
                val currentActivity: Activity? = App.currentActivity
                val username = message.getStringAttribute("username", "")
                val headImgUrl = message.getStringAttribute("headImageUrl", "")
                val friendId = message.from

                // No popup is shown for messages without a username attribute, or while
                // ChatActivity is in the foreground.
                if (username.isNullOrBlank()) {
                    return
                }
                if (ActivityUtils.isForeground(currentActivity, ChatActivity::class.java.simpleName)) {
                    return
                }
                // The popup is made for the current activity and reused while that activity is
                // current. setData refreshes its avatar and name on every message.
                if (currentActivity != null && newMessagePopup?.getContentView()?.context != currentActivity) {
                    newMessagePopup = NewMessagePopup(currentActivity)
                        .setBlurBackgroundEnable(false)
                        .setBackgroundColor(Color.TRANSPARENT)
                }
                // All popup work goes through the current activity's UI thread. If there is no
                // current activity, nothing is shown.
                currentActivity?.runOnUiThread(Runnable {
                    (newMessagePopup as NewMessagePopup).setData(currentActivity, headImgUrl, username)
                    newMessagePopup?.showPopupWindow()
                    newMessagePopup?.getContentView()?.setOnClickListener {
                        ChatUtils.getInstance().chat(currentActivity, "", friendId)
                    }
                })
            }
        })
    }

    fun setUnReadTag(unReadMsgCount: Int) {
        activity?.runOnUiThread(Runnable {
            ivUnReadMsg.setImageResource(if (unReadMsgCount > 0) R.drawable.ic_has_unread_msg else R.drawable.ic_main_msg)
        })

    }

    /**
     * Clears the badge when a "messageRead" event is posted.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "messageRead")
    fun onMessageRead(msg: String) {
        setUnReadTag(0)
    }

    private fun countSum() {
        // Empty or "0" hours shows a sum of 0.00. The unit price label is still refreshed from
        // selectedMachine in that case.
        val result = if (lease_merchine_hours.text.toString() == "" || lease_merchine_hours.text.toString() == "0") {
            null
        } else if (selectedMachine == null) {
            resetCountSum()
            return
        } else {
            // Worked example: price 100, 3 hours, transport 50, rate 0.1. Lease is 300, the
            // service fee is (300 + 50) × 0.1 = 35, and the total is 300 + 35 + 50 = 385. The fee
            // is charged on lease plus transport, and transport is then added once more on its
            // own.
            val leaseHours = StringUtil.getTxtString(lease_merchine_hours)
            val leasePrice = NumberUtils.multiple(selectedMachine!!.price.toString(), leaseHours)
            val addTransportFee = NumberUtils.add(leasePrice, transportFee.toString())
            val serviceFee = NumberUtils.multiple(addTransportFee, serviceRate.toString())
            NumberUtils.add(NumberUtils.add(leasePrice, serviceFee), transportFee.toString())
        }
        if (result == null) {
            resetCountSum()
            tvPrice.text = NumberUtils.formatDecimal(selectedMachine!!.price, 2) + "元/小时"
        } else {
            tvLeaseSum.text = NumberUtils.format(result)
            tvPrice.text = NumberUtils.formatDecimal(selectedMachine!!.price, 2) + "元/小时"
        }
    }

    private fun resetCountSum() {
        tvLeaseSum.text = "0.00"
    }


    private fun initListener() {
        RxClick.clicks(ivLeaseRule, OnClickListener {
            LeaseRulePop(this@MainFragment.activity).showPopupWindow()
        })

        RxClick.clicks(llInTime, OnClickListener {
            val intent = Intent(this@MainFragment.activity, CalendarActivity::class.java)
            startActivityForResult(intent, this@MainFragment.REQUEST_INTENT)
            activity?.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_silent)
        })

        // 选择结束时间
        RxClick.clicks(llOutTime, OnClickListener {
            val intent = Intent(this@MainFragment.activity, CalendarActivity::class.java)
            startActivityForResult(intent, this@MainFragment.REQUEST_INTENT)
            activity?.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_silent)
        })
        // 地址管理
        RxClick.clicks(tvAddressManager, OnClickListener {
            // Any state other than 1 opens the real-name prompt instead of address management.
            if (AccountManager.getDefault().personalAuthState != 1) {
                showAuthDialog()
                return@OnClickListener
            }
            this.start(AddressManagerActivity::class.java)
        })

        RxClick.clicks(ivSubtract, OnClickListener {
            if (lease_merchine_hours.text.isNotEmpty()) {
                // These buttons step between 1 and 100 and have no effect on empty text. Setting
                // the text fires the hours watcher, which recomputes the sum.
                val hours = lease_merchine_hours.text.toString().toInt()
                if (hours > 1) {
                    lease_merchine_hours.text = Editable.Factory.getInstance().newEditable((hours - 1).toString())
                }
            }
        })
        RxClick.clicks(ivPlus, OnClickListener {
            if (lease_merchine_hours.text.isNotEmpty()) {
                val hours = lease_merchine_hours.text.toString().toInt()
                if (hours < 100) {
                    lease_merchine_hours.text = Editable.Factory.getInstance().newEditable((hours + 1).toString())
                }
            }
        })

        /**
         *   mapActivity
         */
        RxClick.clicks(lease_merchine_project_address, OnClickListener {
            //地址管理需要个人认证
            if (AccountManager.getDefault().personalAuthState != 1) {
                showAuthDialog()
                return@OnClickListener
            }
            // These gates run in a fixed order: personal auth, wallet present, wallet authStatus
            // 1, contract number, then the coarse location permission. The first one that fails
            // shows its own dialog and stops the flow.
            if (userInfo?.thirdPlatformUserDTO == null) {
                DialogFactory.noticeOpenWallet(activity, false)
                return@OnClickListener
            }
            if (userInfo?.thirdPlatformUserDTO == null || userInfo?.thirdPlatformUserDTO!!.authStatus != 1) {
                DialogFactory.noticeOpenWallet(activity, true)
                return@OnClickListener
            }
            if (userInfo?.thirdPlatformUserDTO?.contractNo.isNullOrBlank()) {
                DialogFactory.showNotSign(activity)
                return@OnClickListener
            }
            RxPermissions(activity)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe { permit ->
                    if (permit) {
                        val intent = Intent(
                            this@MainFragment.activity,
                            MapActivity::class.java
                        )
                        // MapActivity always gets a list under "intent_extra_data". It is empty if
                        // the address list has not loaded yet.
                        if (commonAddressList != null) {
                            intent.putExtra(
                                "intent_extra_data",
                                commonAddressList as ArrayList
                            )
                        } else {
                            intent.putExtra(
                                "intent_extra_data",
                                ArrayList<EaseCommonAddressProtocol>()
                            )
                        }
                        // Request code 10086 is matched in onActivityResult, where the address
                        // fields are read back.
                        startActivityForResult(intent, MapActivity.REQUEST_CODE_MAP)
                    } else {
                        showToast("请允许使用定位权限")
                    }
                }


        })
        /**
         *   order_detail
         */

        RxClick.clicks(rlOrderDetail, OnClickListener {
            // getOrderInfo shows its own toast when validation fails. It is called again only
            // after it has returned a non-null order.
            if (getOrderInfo() == null) return@OnClickListener
            val order = getOrderInfo()!!
            // The breakdown reads the transport fee and the total from the order's amounts, as countSum works them out,
            // and the unit from the order: this form prices by the hour.
            order.amountProtocol = AmountProtocol(actualAmount = tvLeaseSum.text.toString(), discountAmount = "0", marketAmount = "0",
                shippingFee = NumberUtils.formatDecimal(transportFee, 2))
            order.valuationMethodName = "小时"
            val price = selectedMachine?.price
            val hours = StringUtil.getTxtString(lease_merchine_hours)
            MainOrderDetailActivity.start(activity, order, price, hours, serviceRate, transportFee)
        })

        RxClick.clicks(lease_merchine_call, OnClickListener {
            if (getOrderInfo() == null) return@OnClickListener
            // On success the form is cleared, "orderCreated" is broadcast, and 800 ms later the
            // matching detail page opens with the new order id and orderStatus 1.
            OrderRepository.getDefault()?.createOrder(getOrderInfo()!!)
                ?.subscribe({ t ->
                    showToast("下单成功")
                    clearUi()
                    EventBus.getDefault().post("", "orderCreated")

                    // The handler's callback does nothing. It is used only for postDelayed.
                    val handler = WeakRefHandler(Handler.Callback { false })
                    handler.postDelayed({
                        val extra = Bundle()
                        extra.putString("orderId", t.data)
                        extra.putInt("orderStatus", 1)
                        ActivityUtils.startActivity(
                            activity, MatchingOrderDetailActivity::class.java,
                            extra
                        )
                    }, 800)
                }, {
                    showAPIError(it)
                })
        })

    }

    fun showAuthDialog() {
        // The dialog is built once and kept. It is not shown when the activity has already been
        // destroyed.
        if (authDialog == null) {
            authDialog =
                DialogUtil.twoButtonDialog(activity, "提示", "您还未实名认证，是否现在去认证？", "取消", "去认证",
                    null,
                    OnClickListener { start(PersonalAuthActivity::class.java) })
        }
        if (!activity.isDestroyed) {
            authDialog?.show()
        }
    }

    var commonAddressList: List<EaseCommonAddressProtocol>? = null
    private var orderAddress: OrderProtocol.OrderAddress = OrderProtocol.OrderAddress()

    fun getOrderInfo(): OrderProtocol? {
        // The checks run in this order: address, start date, end date, hours, machine. The first
        // failure shows a toast and returns null.
        if (orderAddress.fullAddress.isNullOrEmpty()) {
            showToast("请选择地址")
            return null
        }
        val orderProtocol = OrderProtocol()
        if (TextUtils.isEmpty(StringUtil.getTxtString(tvLeaseStartTime))) {
            showToast("请选择入场时间")
            return null
        }
        // The tag holds the chosen date as year-month-day, and it is converted to epoch seconds.
        orderProtocol.rentStartTime = TimeUtils.ms2second(TimeUtils.dateToStamp(tvLeaseStartTime.tag.toString(), "yyyy-MM-dd"))

        if (TextUtils.isEmpty(StringUtil.getTxtString(tvLeaseEndTime))) {
            showToast("请选择退场时间")
            return null
        }
        // Rent ends at the last second of the selected end day
        orderProtocol.rentEndTime =
            TimeUtils.ms2second(TimeUtils.dateToStamp(tvLeaseEndTime.tag.toString(), "yyyy-MM-dd")) + 24 * 60 * 60 - 1

        val leaseHours = StringUtil.getTxtString(lease_merchine_hours)
        if (leaseHours.isNullOrBlank()) {
            showToast("请输入使用时长")
            return null
        }
        if (leaseHours.toInt() <= 0) {
            showToast("请输入使用时长")
        } else {
            // rentHours is sent in seconds, so 5 hours becomes 18000.
            orderProtocol.rentHours = leaseHours.toInt() * 3600L
        }
        val goodsIdList = ArrayList<String>()
        selectedMachine?.let {
            // Only the selected machine's goodsId is sent. A machine without a goodsId counts as
            // no selection.
            it.goodsId?.let { goodsId -> goodsIdList.add(goodsId) }
        }
        if (goodsIdList.isEmpty()) {
            ToastUtils.showShortToast(activity, "请选择机械")
            return null
        } else {
            orderProtocol.goodsIdList = goodsIdList
        }
        orderProtocol.addressId = addressId
        orderProtocol.remark = etRemark.text.toString()
        orderProtocol.addOrderAddressReq = orderAddress
        return orderProtocol
    }

    fun clearUi() {
        tvLeaseStartTime.text = ""
        tvLeaseEndTime.text = ""
        lease_merchine_hours.text = Editable.Factory.getInstance().newEditable("")
        tvLeaseSum.text = ""
        tvPrice.text = ""
        etRemark.text = Editable.Factory.getInstance().newEditable("")
        tvDay.text = "0"
        lease_merchine_project_address.text = ""
        // Clearing the form also resets the hours hint.
        lease_merchine_hours.hint = "最长0小时"

    }

    private fun initTab() {
        for (category in topCategory) {
            tbFirstTypeMachine.addTab(
                tbFirstTypeMachine.newTab().setText(category.name)
            )
        }

        tbFirstTypeMachine.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Subcategories are fetched once per first-level name. After that they are served
                // from the subCategory cache.
                val name = topCategory[tab!!.position].name
                if (subCategory[name] == null) {
                    getSecCategory(tab.position)
                } else {
                    setSec(name)
                }
            }

        })

        // The tabs are added before the listener is attached, so the automatic selection of the
        // first tab never reaches onTabSelected. Tab 0 is therefore loaded explicitly here.
        getSecCategory(0)
    }

    override fun getData() {
        lease_merchine_project_address.text = addressName
        getFirstCategory()
        addDisposable(
            OrderRepository.getDefault()?.queryServiceFee()
                ?.subscribe({
                    // serviceRate and transportFee stay 0.0 until these responses arrive, and
                    // countSum uses whatever values are present at that moment.
                    serviceRate = it.data.rate
                }, {
                    showAPIError(it)
                })
        )
        addDisposable(
            DeviceRepository.getDefault()?.getTransport()
                ?.subscribe({
                    transportFee = it.data
                }, {
                    showAPIError(it)
                })
        )
    }


    override fun onStart() {
        super.onStart()
        // Addresses and user info are reloaded each time the fragment starts, so the wallet and
        // contract gates see current data.
        addDisposable(
            AddressRepository.getDefault()?.getAddressList()?.subscribe({
                commonAddressList = it.data
            }, {
                showAPIError(it)
            })
        )
        UserRepository.getDefault()?.getUserInfo()?.subscribe({
            userInfo = it.data
        }, {
            showAPIError(it)
        })
    }

    private fun loadMachines(optionData: List<MachineProtocol.DeviceProtocol>) {
        // An empty list only hides the picker and leaves selectedMachine alone. The callers clear
        // the selection themselves.
        if (optionData.isEmpty()) {
            pickerView.visibility = View.GONE
            return
        }

        if (pickerView.visibility == View.GONE) {
            pickerView.visibility = View.VISIBLE
        }
        // When an adapter already exists, only its data is swapped, the first machine becomes the
        // selection and circulationCount is reset to 1.
        if (adapter != null) {
            adapter!!.setData(optionData)
            selectedMachine = optionData[0]
            adapter!!.circulationCount = 1
        } else {
            adapter = MachineAdapter(activity, optionData)
            tvPrice.text = NumberUtils.formatDecimal(optionData[0].price, 2) + "元/小时"
            activity.findViewById<DiscreteScrollView>(R.id.pickerView).apply {
                setOrientation(DSVOrientation.HORIZONTAL)
                setOffscreenItems(0)
                setOverScrollEnabled(true)
                setItemTransformer(
                    ScaleTransformer.Builder()
                        .setMaxScale(1.05f)
                        .setMinScale(0.92f)
                        .setPivotX(Pivot.X.CENTER) // CENTER is a default one
                        .setPivotY(Pivot.Y.CENTER) // CENTER is a default one
                        .build()
                )
                setSlideOnFlingThreshold(500)
                // The wrapper makes the list loop, so positions reported by the view are virtual.
                // getRealPosition in onScrollEnd maps them back to indexes in MachineAdapter.
                infiniteScrollAdapter = InfiniteScrollAdapter.wrap(this@MainFragment.adapter!!)
                adapter = infiniteScrollAdapter
                addScrollStateChangeListener(object : DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder> {

                    override fun onScrollEnd(viewHolder: RecyclerView.ViewHolder, position: Int) {
                        (viewHolder.itemView as ShadowContainer).setDrawShadow(true)
                        viewHolder.itemView.findViewById<TextView>(R.id.tvMachineName).setBackgroundResource(R.drawable.bg_bottom_radius_blue_8dp)
                        selectedMachine = this@MainFragment.adapter?.getItem(infiniteScrollAdapter!!.getRealPosition(position))
                        countSum()
                    }

                    override fun onScroll(
                        position: Float,
                        currentIndex: Int,
                        newIndex: Int,
                        currentHolder: RecyclerView.ViewHolder?,
                        newCurrent: RecyclerView.ViewHolder?
                    ) {
                    }

                    override fun onScrollStart(viewHolder: RecyclerView.ViewHolder, position: Int) {
                        (viewHolder.itemView as ShadowContainer).setDrawShadow(false)
                        viewHolder.itemView.findViewById<TextView>(R.id.tvMachineName).setBackgroundResource(R.drawable.bg_bottom_radius_gray_8dp)
                    }

                })
                selectedMachine = optionData[0]
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is dropped, so the next loadMachines call builds a new one and configures
        // the picker again.
        adapter = null
    }

    private fun getFirstCategory() {
        DeviceRepository.getDefault()?.getFstCategory("1")
            ?.subscribe({
                if (it.data != null && it.data.categoryList.isNotEmpty()) {
                    topCategory = it.data.categoryList
                    initTab()
                } else {
                    showToast("未获取到设备分类")
                }
            }, {
                showAPIError(it)
            })

    }

    private fun getSecCategory(position: Int) {
        val cid = topCategory[position].cid
        DeviceRepository.getDefault()?.getFstCategory(cid)
            ?.subscribe({
                val data = ArrayList(it.data.categoryList)
                // The cache key is the first-level category name, not its cid.
                subCategory.put(topCategory[position].name, data)
                val name = topCategory[position].name
                setSec(name)

            }, {
                showAPIError(it)
            })
    }


    private fun setSec(name: String) {
        // This needs an entry in subCategory. Both callers only reach it after a put or after
        // checking that the entry is present.
        val secs: ArrayList<MachineTypeProtocol.Category> = subCategory[name]!!

        if (secs.isNotEmpty()) {
            layoutSecTypeMachine.setMerchineData(secs, width)
        }

        if (secs.isNotEmpty()) {
            // The first subcategory is selected by default, and its path is kept in categoryPath.
            val path = "1-" + secs[0].pid + "-" + secs[0].cid
            categoryPath = path
            getLast(path)
        }
    }

    private fun getLast(cate: String) {
        DeviceRepository.getDefault()?.getLastCategory(cate)
            ?.subscribe({
                when {
                    // An empty goods list and a failed request both end the same way: the picker
                    // is hidden, the selection is cleared and the sum is reset to 0.00.
                    it.data != null && !it.data.goodsList.isEmpty() -> loadMachines(it.data.goodsList)
                    else -> {
                        loadMachines(ArrayList())
                        selectedMachine = null
                        resetCountSum()
                    }
                }
            }, {
                showAPIError(it)
                Logger.d(it.message)
                loadMachines(ArrayList())
                selectedMachine = null
                resetCountSum()
            })
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "upload_def_project")
    fun update(msg: ProjectProtocol) {
        // The latest default project from the event is kept, and it is cleared on sign-out.
        this.project = msg
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "signOut")
    fun onSignOut(msg: Any) {
        this.project = null

    }

    /**
     * 间隔天数
     */
    private fun dayBetween(dayOne: CalendarDay, dayTwo: CalendarDay): Long {
        val oneTime: Calendar = Calendar.getInstance()
        val twoTime: Calendar = Calendar.getInstance()
        // Subtracting 1 turns the 1-based month into Calendar's 0-based month. Worked example: the
        // 3rd to the 5th of the same month gives 2.
        oneTime.set(dayOne.year, dayOne.month - 1, dayOne.day)
        twoTime.set(dayTwo.year, dayTwo.month - 1, dayTwo.day)
        val oneTimestamp = oneTime.timeInMillis
        val twoTimestamp = twoTime.timeInMillis
        return (twoTimestamp - oneTimestamp) / 1000 / 60 / 60 / 24
    }

    private fun dateToWeek(date: CalendarDay): String {
        val cal = Calendar.getInstance()
        cal.set(date.year, date.month, date.day)
        // DAY_OF_WEEK minus 1 gives 0 for Sunday through 6 for Saturday.
        return NumberUtils.weekTOChinese(cal.get(Calendar.DAY_OF_WEEK) - 1)
    }

    /**
     * 选择日期、地址页面返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_INTENT) {
                val firstDate = data?.getSerializableExtra("first_select_day") as CalendarDay
                val lastDate = data.getSerializableExtra("last_select_day") as CalendarDay
                val week = dateToWeek(firstDate)
                tvLeaseStartTime.text = "${firstDate.month + 1}月${firstDate.day}日 星期$week"
                tvLeaseStartTime.tag = "${firstDate.year}-${firstDate.month + 1}-${firstDate.day}}"
                val week2 = dateToWeek(lastDate)
                tvLeaseEndTime.text = "${lastDate.month + 1}月${lastDate.day}日 星期$week2"
                tvLeaseEndTime.tag = "${lastDate.year}-${lastDate.month + 1}-${lastDate.day}}"
                val days = dayBetween(firstDate, lastDate)
                tvDay.text = "$days"
                // The hint allows 10 hours per day, so a 3-day range shows 30 hours.
                lease_merchine_hours.hint = "最长${days * 10}小时"
            } else if (requestCode == MapActivity.REQUEST_CODE_MAP) {
                if (data != null) {
                    lease_merchine_project_address.text = data.getStringExtra("address")
                    orderAddress.province = data.getStringExtra("province")
                    orderAddress.city = data.getStringExtra("city")
                    orderAddress.area = data.getStringExtra("area")
                    // Coordinates are stored as strings, and the latitude goes into the field
                    // named dimension. A missing extra becomes "0.0".
                    orderAddress.longitude = data.getDoubleExtra("longitude", 0.0).toString()
                    orderAddress.dimension = data.getDoubleExtra("latitude", 0.0).toString()
                    orderAddress.fullAddress = data.getStringExtra("address")
                    orderAddress.commonAddressId = data.getStringExtra("addressId")
                    // Without an addressId, the province, city and area strings are concatenated
                    // and used as commonAddressId.
                    if (orderAddress.commonAddressId == null) {
                        orderAddress.commonAddressId =
                            "${data.getStringExtra("province")}" +
                                    "${data.getStringExtra("city")}" +
                                    "${data.getStringExtra("area")}"
                    }
                    orderAddress.projectName = data.getStringExtra("projectName")
                }
            }
        }
    }


}
