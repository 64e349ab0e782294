/*
 * Shows goods for a chosen city through a two-level category browser: top categories become tabs,
 * second-level categories fill an option layout, and the goods of one category fill a list. The
 * city comes from the saved last choice or from location, then getFirstCategory builds the tabs
 * through initTab. Choosing a tab loads its second-level list or reuses a cached one, and setSec
 * then loads the goods of that list's first entry through getLast. A picker result, a location fix
 * or a tagged EventBus event can change the city, and changeCity clears all state and starts again
 * from getFirstCategory.
 */
package com.selvivex.shigongbao.module.main.product

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Handler
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.google.android.material.tabs.TabLayout
import com.selvivex.library.utils.ScreenUtils
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.location.LocationHelper
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultFragment
import com.selvivex.shigongbao.bean.CityBean
import com.selvivex.shigongbao.bean.CityRequest
import com.selvivex.shigongbao.data.repository.AddressRepository
import com.selvivex.shigongbao.data.repository.DeviceRepository
import com.selvivex.shigongbao.interfaces.MyOptionListener
import com.selvivex.shigongbao.interfaces.OnPermissionCallback
import com.selvivex.shigongbao.module.main.CityPickerActivity
import com.selvivex.shigongbao.module.main.product.adapter.GoodsAdapter
import com.selvivex.shigongbao.module.main.product.model.GoodsBean
import com.selvivex.shigongbao.module.message.MessageActivity
import com.selvivex.shigongbao.module.order.OrderConfirmActivity
import com.selvivex.shigongbao.protocol.MachineTypeProtocol
import com.selvivex.shigongbao.utils.ChatUtils
import com.selvivex.shigongbao.utils.LocalAddressHelper
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.utils.setVisible
import com.selvivex.shigongbao.utils.visible
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.fragment_goods.*

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 设备Fragment
 */
class GoodsFragment :
    BaseDefaultFragment(),
    GoodsAdapter.OnClickListener, AMapLocationListener {

    /**
     * Created on first use with this fragment as its listener, so item taps reach
     * onGoodsItemClick.
     */
    private val adapter: GoodsAdapter by lazy { GoodsAdapter().apply { listener = this@GoodsFragment } }

    private val layoutManger by lazy { LinearLayoutManager(activity) }

    /**
     * The tabs are built from this list in order, so a tab's position indexes it directly.
     */
    private var topCategory: List<MachineTypeProtocol.Category> = mutableListOf()

    /**
     * Second-level lists keyed by top category name; an entry is kept even when empty, so
     * revisiting that tab skips the request, and it is cleared on every city change.
     */
    private var subCategory = mutableMapOf<String, ArrayList<MachineTypeProtocol.Category>>()

    /**
     * Screen width, read once in initViews and passed to setMerchineData.
     */
    private var width = 0
    private var categoryPath: String = "" //last末级类目
    /**
     * Its code goes with every request, so it must be assigned before any loading method runs,
     * since reading an unset lateinit throws.
     */
    private lateinit var userSelectCity: CityBean

    override fun initViews(view: View) {
        // Paired with unregister in onDestroy, so userChangeCity receives tagged events while the
        // fragment exists.
        EventBus.getDefault().register(this)
        width = ScreenUtils.getScreenWidth(activity)
        layoutSecTypeMachine.setDefTextColor(
            ResourcesCompat.getColor(resources, R.color.color666666, null))
        layoutSecTypeMachine.setSelctTextColor(
            ResourcesCompat.getColor(resources, R.color.cor_1683FF, null))

        recyclerView.layoutManager = layoutManger
        recyclerView.adapter = adapter
        emptyView.updateUI(R.drawable.ic_no_data, "暂无设备")

        layoutSecTypeMachine.setOnItemClick(object : MyOptionListener {
            override fun onClick(merchineTypeBean: MachineTypeProtocol.Category) {
                // Same path format as setSec builds: pid 3 and cid 12 give "1-3-12".
                val tempPath = merchineTypeBean.let { "1-${it.pid}-${it.cid}" }

                getLast(tempPath)
            }

            override fun onClick(position: Int) {
            }
        })
        tvCity.onClick { gotoCityPicker() }
        imgMessage.onClick {
            ChatUtils.getInstance().requestPermission(object : OnPermissionCallback {
                override fun onCallback(state: Boolean) {
                    if (state) {
                        start(MessageActivity::class.java)
                    } else {
                        showToast("请允许使用相关权限")
                    }
                }
            })
        }

        // A saved city loads categories at once; without one, loading waits for onLocationChanged,
        // then gpsToCity, then changeCity.
        val lastCity = LocalAddressHelper.getLastSelectCity()
        if (lastCity == null) {
            LocationHelper.requestLocation(this@GoodsFragment)
        } else {
            userSelectCity = lastCity
            tvCity.text = lastCity.name
            getFirstCategory()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun gotoCityPicker() {
        val intent = Intent(requireContext(), CityPickerActivity::class.java)
        // 256 is the request code that onActivityResult matches.
        startActivityForResult(intent, 256)
    }

    private fun initTab() {
        tbFirstTypeMachine.visible()
        // Old tabs and listeners are removed first so that a rebuild after a city change does not
        // leave a duplicate listener.
        tbFirstTypeMachine.removeAllTabs()
        tbFirstTypeMachine.clearOnTabSelectedListeners()
        topCategory.forEach {
            tbFirstTypeMachine.addTab(tbFirstTypeMachine.newTab().setText(it.name))
        }

        // The listener is added after the tabs, so selecting the first tab during addTab does not
        // trigger it, and the first tab's list is loaded explicitly below.
        tbFirstTypeMachine.addOnTabSelectedListener(onTabSelectedListener)
        getSecCategory(0)
    }

    private val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            val name = topCategory[tab.position].name
            // A cached entry, even an empty one, is shown without a new request.
            if (subCategory[name] == null) {
                getSecCategory(tab.position)
            } else {
                setSec(topCategory[tab.position].name)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }
    }

    private fun getFirstCategory() {
        // The same call as getSecCategory, but with the fixed first argument "1"; missing data, an
        // empty list or an error only shows the empty view and leaves the tabs as they are.
        DeviceRepository.default?.getFstCategory("1",userSelectCity.code)?.subscribe({
                if (it.data == null || it.data!!.categoryList.isEmpty()) {
                    showEmptyView()
                } else {
                    topCategory = it.data!!.categoryList
                    initTab()
                }
            }, {
                showEmptyView()
            })
    }

    private fun getSecCategory(position: Int) {
        val cid = topCategory[position].cid
        DeviceRepository.default?.getFstCategory(cid,userSelectCity.code)?.subscribe({
                val categories = arrayListOf<MachineTypeProtocol.Category>()
                // No data counts as an empty list, so setSec clears the previous tab's entries.
                categories.addAll(it.data?.categoryList ?: emptyList())
                // Stored before setSec runs, because setSec reads it back from the map.
                subCategory[topCategory[position].name] = categories
                setSec(topCategory[position].name)
            }, {
                showEmptyView()
            })
    }

    //二级设备种类设置
    private fun setSec(key: String) {
        layoutSecTypeMachine.visible()
        layoutSecTypeMachine.removeAllChildView()
        val list = subCategory[key]
        // For an empty list the option layout is cleared and no goods request is made.
        if (list == null || list.isEmpty()) {
            showEmptyView()
            layoutSecTypeMachine.setMerchineData(ArrayList(), width)
            return
        }
        showEmptyView(false)
        layoutSecTypeMachine.setMerchineData(list, width)

        // The first second-level entry is loaded automatically: pid 3 and cid 12 give "1-3-12".
        categoryPath = "1-${list[0].pid}-${list[0].cid}"
        getLast(categoryPath)
    }

    /**
     * Holds the path of the latest goods request; responses for any other path are ignored.
     */
    private var lastLoadCategoryId: String = "" //末级类目id

    private fun getLast(path: String) {
        // Set before the request, so an earlier request still in flight no longer matches: if A is
        // asked for, then B, and A answers last, A's answer is dropped.
        lastLoadCategoryId = path
        DeviceRepository.default?.getGoodsList(path,userSelectCity.code)?.subscribe({
                // An answer for a path that is no longer the last one asked for is dropped.
                if (path != lastLoadCategoryId) return@subscribe
                // When records are null, the list keeps what it showed before.
                it.data?.records?.let { records ->
                    loadMachines(records)
                }
            }, {
                // An error for the current path clears the list and shows the empty view.
                if (path != lastLoadCategoryId) return@subscribe
                Logger.d(it.message)
                loadMachines(ArrayList())
                showEmptyView()
            })
    }

    private fun showEmptyView(show: Boolean = true) {
        // The empty view and the list are always toggled opposite to each other.
        emptyView.setVisible(show)
        recyclerView.setVisible(!show)
    }

    //装载数据
    private fun loadMachines(data: List<GoodsBean>) {
        // Cleared first so that an empty result leaves no old rows behind.
        adapter.mData.clear()
        if (data.isEmpty()) {
            showEmptyView()
            return
        }
        recyclerView.visible()
        adapter.mData = data
    }

    override fun onGoodsItemClick(data: GoodsBean) {
        //跳转到订单确认页
        OrderConfirmActivity.start(requireContext(), data, userSelectCity.name,userSelectCity.code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the current city unchanged.
        if (RESULT_OK != resultCode)
            return
        when(requestCode) {
            256 -> {
                // The picker returns a CityBean under "data"; when that extra is missing, nothing
                // happens.
                data?.getParcelableExtra<CityBean>("data")?.let {
                    changeCity(it)
                }
            }
        }
    }

    override fun onLocationChanged(location: AMapLocation?) {
        // A null location is ignored.
        location?.apply {
            gpsToCity(latitude, longitude)
        }
    }

    private fun gpsToCity(lat: Double, lng: Double, showLoading: Boolean = false) {
        val request = CityRequest().apply {
            this.lat = lat
            this.lng = lng
        }
        // On success, changeCity saves the city and reloads the categories; on failure only the
        // default city and its name are set, and no category load starts.
        AddressRepository.default?.getCityByGps(request, showLoading)?.subscribe({
                it.data?.let {
                    userSelectCity = it
                    changeCity(it)
                }
            }, {
                userSelectCity = CityBean.getDefaultCity()
                tvCity.text = userSelectCity.name
            })
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_change_city")
    @Throws(Throwable::class)
    fun userChangeCity(addressGps: String) {
        // Expects "lat,lng", for example "30.5,114.3", which gives lat 30.5 and lng 114.3; fewer
        // than two parts or a part that is not a number throws.
        val location = addressGps.split(",")
        val lat = location[0].toDouble()
        val lng = location[1].toDouble()
        val handler = WeakRefHandler(Handler.Callback { false })
        // The lookup is posted to run 800 ms later with showLoading set to true.
        handler.postDelayed(Runnable { gpsToCity(lat, lng, true) }, 800)
    }

    /**
     * Categories are fetched per city code, so every view is hidden and the cache is cleared
     * before getFirstCategory rebuilds everything for the new city.
     */
    private fun changeCity(city: CityBean) {
        tvCity.text = city.name
        LocalAddressHelper.setLastSelectCity(city)
        tbFirstTypeMachine.gone()
        layoutSecTypeMachine.gone()
        recyclerView.gone()
        adapter.mData = arrayListOf()
        subCategory.clear()
        userSelectCity = city
        getFirstCategory()
    }

    /**
     * Loading is started from initViews and changeCity, not from here.
     */
    override fun getData() {
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_goods
    }
}
