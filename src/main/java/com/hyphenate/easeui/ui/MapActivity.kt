/*
 * Lets the user pick an address on an AMap map and returns it to the calling activity through
 * setResult and finish. After onCreate, the map's location layer calls activate, which requests
 * one location fix. The fix moves the camera, and the end of each camera move starts a chain:
 * reverse geocode of the centre, then a POI search around it, then conversion of the POIs into
 * EaseCommonAddressProtocol rows. Typing in the search field requests input tips, which feed the
 * same rows. The rows live in addressList, after the caller's saved addresses, and
 * InputTipsAdapter shows them; a row tap or the confirm button sends the chosen address back as
 * intent extras.
 */
package com.hyphenate.easeui.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.hyphenate.easeui.R
import com.hyphenate.easeui.adapter.SearchResultAdapter
import com.hyphenate.easeui.protocol.EaseCommonAddressProtocol
import com.hyphenate.easeui.widget.CommonDialog
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.visible

import org.simple.eventbus.EventBus

/**
 * 地图
 */
class MapActivity : AppCompatActivity(), GeocodeSearch.OnGeocodeSearchListener,
    LocationSource,
    AMapLocationListener,
    PoiSearch.OnPoiSearchListener {

    /**
     * Intent keys and a request code. INTENT_DATA carries an ArrayList of
     * EaseCommonAddressProtocol, read in init. INTENT_USER_SEL_CITY carries the city that the
     * confirm button compares against.
     */
    companion object {
        const val INTENT_DATA = "intent_extra_data"
        const val INTENT_USER_SEL_CITY = "intent_user_select_city"
        const val REQUEST_CODE_MAP = 10086
    }

    /**
     * Fetched once from the MapView in init; the many !! dereferences below depend on init having
     * run before any map or search callback.
     */
    private var aMap: AMap? = null
    private var mlocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    private var geocoderSearch: GeocodeSearch? = null
    private var searchResultAdapter: SearchResultAdapter? = null
    /**
     * Set by activate and cleared by deactivate; onLocationChanged does nothing while it is null.
     */
    private var mListener: LocationSource.OnLocationChangedListener? = null
    private var firstItem: PoiItem? = null
    private var poiItems: List<PoiItem>? = null// poi数据
    private val searchKey = ""
    private var query: PoiSearch.Query? = null// poi查询条件类
    private var progDialog: ProgressDialog? = null// 搜索时进度条
    private var locationMarker: Marker? = null
    /**
     * Centre point shared by geoAddress and doSearchQuery; it is updated by a successful location
     * fix and by the end of every camera move.
     */
    private var searchLatlonPoint: LatLonPoint? = null
    private var poiSearch: PoiSearch? = null
    private var currentPage: Int = 0// 当前页面，从0开始计数
    private var resultData: MutableList<PoiItem> = mutableListOf()
    private var inputSearchKey: String? = null
    /**
     * When either flag is true, the next onCameraChangeFinish skips the reverse geocode and the
     * jump animation; that handler resets both flags, so each one suppresses only one camera
     * change.
     */
    private var isInputKeySearch: Boolean = false
    private var isItemClickAction: Boolean = false
    /**
     * The address the confirm button returns. updateListView sets it from the POI results; it
     * stays null until the first POI search succeeds, and confirming while it is null only shows a
     * toast.
     */
    private var selectedAddress: EaseCommonAddressProtocol? = null
    /**
     * Addresses passed in by the caller. initAddressList copies them to the head of addressList on
     * every rebuild, so they always occupy the first rows.
     */
    private var mCommonAddressList: ArrayList<EaseCommonAddressProtocol>? = null
    // 用来存放所有地址协议的列表
    private var addressList = mutableListOf<EaseCommonAddressProtocol>()
    private var autoTips: List<Tip>? = null


    private var isfirstinput = true

    /**
     * Assigned in init from the intent, or "" when the extra is missing; an empty value turns off
     * the city-change dialog in the confirm handler.
     */
    private lateinit var userSelCity: String

    private var onItemClickListener =
        object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                val item = searchResultAdapter!!.getItem(i) as PoiItem
                if (i != searchResultAdapter!!.selectedPosition) {
                    val latitude = item.latLonPoint.latitude
                    val longitude = item.latLonPoint.longitude
                    val latlng = LatLng(latitude, longitude)
                    isItemClickAction = true
                    aMap!!.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            latlng,
                            16f
                        )
                    )
                    searchResultAdapter!!.setSelectedPosition(i)
                    searchResultAdapter!!.notifyDataSetChanged()
                }
                val locationStr = "${item.provinceName}${item.cityName}${item.adName}${item.snippet}"
                    .replace("null", "")
                val intent = Intent()
                intent.putExtra("latitude", item.latLonPoint.latitude)
                intent.putExtra("longitude", item.latLonPoint.longitude)
                intent.putExtra("address", locationStr)
                intent.putExtra("province", item.provinceName)
                intent.putExtra("city", item.cityName)
                intent.putExtra("area", item.adName)
                intent.putExtra("projectId", "")
                intent.putExtra("projectName", "")
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }


    /**
     * init must run first, so that aMap, userSelCity and the saved addresses exist before the
     * listeners below can fire. The list's adapter is an InputTipsAdapter, which reads addressList
     * directly.
     */
    private fun initView() {
        init()
        resultData = mutableListOf()
        searchResultAdapter =
            SearchResultAdapter(this)
        findViewById<ListView>(R.id.listView).adapter = InputTipsAdapter()
        findViewById<ListView>(R.id.listView).onItemClickListener = onItemClickListener

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        // Map mode's confirm action. If the user chose a city earlier and the selected address is
        // in a different one, a dialog opens instead of returning. Otherwise every field of
        // selectedAddress is returned with RESULT_OK.
        findViewById<Button>(R.id.btnSure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent()
                selectedAddress?.also {
                    //当用户已经选择了某个城市，则弹出切换
                    if (userSelCity.isNotEmpty() && userSelCity != it.city) {
                        val commonDialog = CommonDialog(this@MapActivity,
                            title = "您已选择:${selectedAddress?.city}",
                            content = "是否重新选择设备?",
                            leftBtnText = "取消",
                            rightBtnText = "确定",
                            leftOnClickListener = {
                            },
                            rightOnClickListener = {
                                EventBus.getDefault()
                                    .post(selectedAddress?.city.toString(), "finish_order_confirm")

                                EventBus.getDefault().post(
                                    "${selectedAddress?.latitude},${selectedAddress?.longitude}",
                                    "tag_change_city"
                                )
                                finish()
                            }
                        )
                        commonDialog.show()
                        // Leaves onClick, so no result intent is set while the dialog is open.
                        return
                    }

                    intent.putExtra("latitude", it.latitude.toDouble())
                    intent.putExtra("longitude", it.longitude.toDouble())
                    intent.putExtra("address", it.fullAddress)
                    intent.putExtra("province", it.province)
                    intent.putExtra("city", it.city)
                    intent.putExtra("area", it.area)
                    intent.putExtra("projectId", it.projectId)
                    intent.putExtra("addressId", it.addressId)
                    intent.putExtra("projectName", it.projectName)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } ?: let {
                    Toast.makeText(this@MapActivity, "请选择地址", Toast.LENGTH_SHORT).show()
                }
            }
        })

        // Gaining focus switches to list mode: the list shows and the confirm button hides. Losing
        // focus changes nothing; tvSelectAddress switches back.
        findViewById<EditText>(R.id.searchView).setOnFocusChangeListener(object :
            View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, b: Boolean) {
                if (b) {
                    findViewById<ListView>(R.id.listView).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btnSure).visibility = View.GONE
                }
            }
        })

        findViewById<EditText>(R.id.searchView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Every text change sends its own asynchronous tip request. The answer reaches
            // inputTipsListener, which rebuilds addressList. Text set by code through setText also
            // passes through here, so it sends a request too.
            override fun onTextChanged(content: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val inputQuery = InputtipsQuery("${content.toString()}", "北京")
                val inputs = Inputtips(baseContext, inputQuery)
                inputs.setInputtipsListener(inputTipsListener)
                inputs.requestInputtipsAsyn()
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })

        // Shows list mode on any touch. Returning false leaves the event unconsumed, so the
        // EditText still takes focus and places the cursor.
        findViewById<EditText>(R.id.searchView).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                findViewById<ListView>(R.id.listView).visibility = View.VISIBLE
                findViewById<Button>(R.id.btnSure).visibility = View.GONE
                return false
            }

        })


        // This listener replaces the one set above, so taps are served by it. Position i indexes
        // addressList, the same list the adapter counts and draws, so row and data line up. All
        // fields of that row go back with RESULT_OK.
        findViewById<ListView>(R.id.listView).onItemClickListener = object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                val protocol = addressList[i]
                val intent = Intent()
                intent.putExtra("latitude", protocol.latitude.toDouble())
                intent.putExtra("longitude", protocol.longitude.toDouble())
                intent.putExtra("address", protocol.fullAddress)
                intent.putExtra("province", protocol.province)
                intent.putExtra("city", protocol.city)
                intent.putExtra("area", protocol.area)
                intent.putExtra("projectId", protocol.projectId)
                intent.putExtra("addressId", protocol.addressId)
                intent.putExtra("projectName", protocol.projectName)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        // Switches back to map mode: the list hides, the confirm button shows and the keyboard is
        // dismissed. The selected address is copied into the search field, and that setText sends
        // a new tip request through the TextWatcher.
        findViewById<TextView>(R.id.tvSelectAddress).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<ListView>(R.id.listView).visibility = View.GONE
                findViewById<Button>(R.id.btnSure).visibility = View.VISIBLE
                hideSoftKey(findViewById(R.id.tvSelectAddress))
                //将编辑框内容置为选中地址
                if (selectedAddress?.fullAddress != null) {
                    findViewById<EditText>(R.id.searchView).setText(
                        Editable.Factory.getInstance().newEditable(
                            selectedAddress?.fullAddress
                        )
                    )
                }
            }
        })


        // Reverse-geocode answers come back to onRegeocodeSearched. progDialog is created here
        // because showDialog dereferences it with !!.
        geocoderSearch = GeocodeSearch(this)
        geocoderSearch?.setOnGeocodeSearchListener(this)
        progDialog = ProgressDialog(this)
    }

    /**
     * The map and its UI settings are set up only when aMap is still null. The caller's extras are
     * read next, then the camera and map-loaded listeners are registered.
     */
    private fun init() {
        if (aMap == null) {
            aMap = findViewById<MapView>(R.id.mapView).map
            setUpMap()
        }

        // The cast to ArrayList<EaseCommonAddressProtocol> is unchecked; an extra of another
        // Serializable type throws ClassCastException here.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            mCommonAddressList =
                intent.getSerializableExtra(INTENT_DATA) as ArrayList<EaseCommonAddressProtocol>
        }

        userSelCity = intent.getStringExtra(INTENT_USER_SEL_CITY) ?: ""

        //为addressList 添加内容
        mCommonAddressList?.also {
            // The saved addresses fill addressList before any search, so they are the first rows
            // the list shows.
            addressList.addAll(it)
        }

        aMap?.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                // Recorded first, so the reverse geocode and POI search below use the new centre.
                searchLatlonPoint = LatLonPoint(
                    cameraPosition.target.latitude,
                    cameraPosition.target.longitude
                )
                // Only a camera move that no flag marks goes on to the reverse geocode and the
                // jump animation. The first location fix leaves both flags false, so it starts the
                // whole geocode and POI chain.
                if (!isItemClickAction && !isInputKeySearch) {
                    geoAddress()
                    startJumpAnimation()
                }

                isInputKeySearch = false
                isItemClickAction = false
            }

            override fun onCameraChange(cameraPosition: CameraPosition) {

            }
        })

        // The centre marker is added only once the map has loaded, so the camera target and
        // projection it converts to pixels refer to the laid-out map.
        aMap?.setOnMapLoadedListener(object : AMap.OnMapLoadedListener {
            override fun onMapLoaded() {
                addMarkerInScreenCenter(null)
            }
        })
    }

    /**
     * Registering this activity as LocationSource and turning on the my-location layer makes the
     * map call activate, which starts positioning.
     */
    private fun setUpMap() {
        aMap!!.uiSettings.setZoomControlsEnabled(false)
        aMap!!.setLocationSource(this)// 设置定位监听
        aMap!!.uiSettings.isMyLocationButtonEnabled = true// 设置默认定位按钮是否显示
        aMap!!.isMyLocationEnabled = true// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap!!.setMyLocationType(AMap.LOCATION_TYPE_LOCATE)
    }

    /**
     * MapView.onCreate gets the saved state before initView uses the map; onResume, onPause,
     * onSaveInstanceState and onDestroy forward to the MapView in the same way.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
        // Stops and destroys the location client and sets it to null, so a later activate builds a
        // new client.
        deactivate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
        // The client is already null after deactivate, which onPause calls, so it is checked
        // before use.
        if (mlocationClient != null) {
            mlocationClient!!.onDestroy()
        }

    }

    /**
     * Acts only while the location source is active and the fix succeeded. It records the fix as
     * the search centre and moves the camera there at zoom 16.5. The move ends in
     * onCameraChangeFinish, which runs the reverse geocode.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (mListener != null && amapLocation != null) {
            if (amapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                mListener!!.onLocationChanged(amapLocation)// 显示系统小蓝点
                val latlng = LatLng(amapLocation.latitude, amapLocation.longitude)
                searchLatlonPoint = LatLonPoint(latlng.latitude, latlng.longitude)
                aMap!!.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        latlng,
                        16.5f
                    )
                )
                isInputKeySearch = false
            } else {
                // A failed fix is only logged; with once-location set, no further fix follows.
                val errText = "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo
                Log.e("AmapErr", errText)
            }
        }
    }

    /**
     * 激活定位
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        // The client is built only when none exists. It requests one high-accuracy fix, which
        // arrives in onLocationChanged.
        mListener = listener
        if (mlocationClient == null) {
            mlocationClient = AMapLocationClient(this)
            mLocationOption = AMapLocationClientOption()
            // 设置定位监听
            mlocationClient!!.setLocationListener(this)
            // 只定位一次
            mLocationOption!!.setOnceLocation(true)
            // 设置为高精度定位模式
            mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            mlocationClient!!.setLocationOption(mLocationOption)
            mlocationClient!!.startLocation()
        }
    }

    /**
     * 停止定位
     */
    override fun deactivate() {
        // Clears the listener first, so a callback that arrives afterwards is ignored by
        // onLocationChanged.
        mListener = null
        if (mlocationClient != null) {
            mlocationClient!!.stopLocation()
            mlocationClient!!.onDestroy()
        }
        mlocationClient = null
    }

    /**
     * 响应逆地理编码
     */
    fun geoAddress() {
        // The dialog is shown before the null check. The camera listener sets searchLatlonPoint
        // just before calling this, so a request is sent from that path, and onRegeocodeSearched
        // closes the dialog.
        showDialog()
        if (searchLatlonPoint != null) {
            val query =
                RegeocodeQuery(searchLatlonPoint, 200f, GeocodeSearch.AMAP)// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
            geocoderSearch!!.getFromLocationAsyn(query)// 设置异步逆地理编码请求
        }
    }

    override fun onRegeocodeSearched(
        result: RegeocodeResult?,
        rCode: Int
    ) {
        // Dismissing before any checks closes the spinner on every outcome, success or error.
        dismissDialog()
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // A successful answer without a formatted address ends here silently; no POI search
            // follows.
            if (result == null || result.regeocodeAddress == null || result.regeocodeAddress.formatAddress == null) {
                return
            }
            val addressName = result.regeocodeAddress.formatAddress

            firstItem = PoiItem("regeo", searchLatlonPoint, addressName, addressName)

            // The POI search runs only after a reverse geocode that succeeded and produced an
            // address.
            doSearchQuery()
        } else {
            Toast.makeText(this, "error code is $rCode", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onGeocodeSearched(geocodeResult: GeocodeResult, rCode: Int) {

    }

    /**
     * 开始进行poi搜索
     */
    private fun doSearchQuery() {
        // Each call starts again at page 0 with a new Query of 20 items per page. The search area
        // is a 1000 m circle around searchLatlonPoint. The stored query is what onPoiSearched
        // compares answers against.
        currentPage = 0
        query = PoiSearch.Query(searchKey, "", "")// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query!!.setCityLimit(true)
        query!!.pageSize = 20// 设置每页最多返回多少条poiitem
        query!!.pageNum = currentPage// 设置查询页码
        if (searchLatlonPoint != null) {
            poiSearch = PoiSearch(this, query)
            poiSearch!!.setOnPoiSearchListener(this)
            // 设置搜索区域为以lp点为圆心，其周围1000米范围
            poiSearch!!.bound = PoiSearch.SearchBound(searchLatlonPoint, 1000, true)
            poiSearch!!.searchPOIAsyn()// 异步搜索
        }
    }

    /**
     * POI搜索回调
     */
    override fun onPoiSearched(poiResult: PoiResult?, resultCode: Int) {
        // Non-success codes are dropped with no message, and the list keeps its previous rows.
        if (resultCode == AMapException.CODE_AMAP_SUCCESS){
            if (poiResult == null || poiResult.query == null){
                Toast.makeText(this, "无搜索结果", Toast.LENGTH_SHORT).show()
                return
            }
            // Only a result whose query equals the one stored by the latest doSearchQuery is used.
            if (poiResult.query == query) {
                poiItems = poiResult.getPois()
                // The comparison is true for both null and empty. For null, the safe call yields
                // null and null != false is true. For empty, true != false is true. For a
                // non-empty list, false != false is false and the rows are built.
                if (poiItems?.isNullOrEmpty() != false) {
                    Toast.makeText(this, "无搜索结果", Toast.LENGTH_SHORT).show()
                    return
                }
                updateListView(poiItems!!)
            }
        }


    }

    override fun onPoiItemSearched(poiitem: PoiItem, rcode: Int) {}

    /**
     * Turns each POI into an EaseCommonAddressProtocol. The two leading fields are empty strings,
     * and the coordinates are stored as Double.toString text, longitude before latitude. Then the
     * list is rebuilt through initAddressList.
     */
    private fun updateListView(poiItems: List<PoiItem>?) {
        val listArr = mutableListOf<EaseCommonAddressProtocol>()
        for (poiItem in poiItems!!) {
            // A null part is written by the string template as the text "null".
            val locationStr = "${poiItem.provinceName}${poiItem.cityName}${poiItem.adName}${poiItem.snippet}"
            val addressProtocol = EaseCommonAddressProtocol(
                "",
                "",
                poiItem.title,
                locationStr,
                poiItem.provinceName,
                poiItem.cityName,
                poiItem.adName,
                poiItem.latLonPoint.longitude.toString(),
                poiItem.latLonPoint.latitude.toString()
            )
            // Matching by title means the first POI is always picked, and any later POI with the
            // same title replaces it. Titles A, B, A therefore leave the third item selected.
            if (poiItem.title == poiItems[0].title) {
                selectedAddress = addressProtocol
                //同步
                if (findViewById<Button>(R.id.btnSure).visibility == View.VISIBLE) {
                    findViewById<EditText>(R.id.searchView).setText(
                        Editable.Factory.getInstance().newEditable(
                            poiItem.title
                        )
                    )
                }
            }
            listArr.add(addressProtocol)
        }

        // Replaces the earlier search rows; the saved addresses stay in front.
        initAddressList(listArr)
    }

    /**
     * 显示进度条对话框
     */
    private fun showDialog() {
        // Cancelable, so Back closes the spinner even if no answer arrives.
        progDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progDialog!!.setIndeterminate(false)
        progDialog!!.setCancelable(true)
        progDialog!!.setMessage("正在加载...")
        progDialog!!.show()
    }

    /**
     * 隐藏进度条对话框
     */
    private fun dismissDialog() {
        if (progDialog != null) {
            progDialog!!.dismiss()
        }
    }

    /**
     * 在地图中心添加marker
     */
    private fun addMarkerInScreenCenter(locationLatLng: LatLng?) {
        // Converts the camera target to a screen pixel and fixes the marker there with
        // setPositionByPixels. The marker then stays at screen centre while the map pans; z-index
        // 1 draws it above other overlays.
        val latLng = aMap!!.cameraPosition.target
        val screenPosition = aMap!!.projection.toScreenLocation(latLng)
        locationMarker = aMap!!.addMarker(
            MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin))
        )
        // 设置Marker在屏幕上,不跟随地图移动
        locationMarker?.setPositionByPixels(screenPosition.x, screenPosition.y)
        locationMarker?.setZIndex(1.0f)
    }


    /**
     * Moves the centre marker toward a point 125 dp above it on screen and back, once per camera
     * move that was not made by code. The target pixel is converted back to a LatLng for the
     * TranslateAnimation.
     */
    fun startJumpAnimation() {
        if (locationMarker != null) {
            // 根据屏幕距离计算需要移动的目标点
            val latLng = locationMarker!!.position
            val point = aMap!!.projection.toScreenLocation(latLng)
            // Screen y grows downward, so subtracting moves the point up. At density 3,
            // dip2px(125) is 375 px.
            point.y -= dip2px(this, 125f)
            val target = aMap!!.projection
                .fromScreenLocation(point)
            // 使用TranslateAnimation,填写一个需要移动的目标点
            val animation = TranslateAnimation(target)
            animation.setInterpolator(Interpolator { input ->
                val f: Float
                // Worked values: input 0 gives 0.6, input 0.5 gives 0.45, input 0.51 gives about
                // -0.297, and input 1 gives -0.15.
                if (input <= 0.5) {
                    f = (0.6 - 0.3 * input).toFloat()
                } else {
                    f = (0.3 * input - 0.45).toFloat()
                }
                f
            })
            // 整个移动所需要的时间
            animation.setDuration(600)
            // 设置动画
            locationMarker?.setAnimation(animation)
            // 开始动画
            locationMarker?.startAnimation()
        } else {
            Log.e("ama", "screenMarker is null")
        }
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 125 dp at density 1.5 is 187.5,
     * plus 0.5 gives 188.
     */
    private fun dip2px(
        context: Context,
        dpValue: Float
    ): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Draws addressList directly, with no copy of its own; callers must notify it after changing
     * that list. getItem returns the row's fullAddress string, not the protocol object.
     */
    inner class InputTipsAdapter : BaseAdapter(), Filterable {

        /**
         * Recycles convertView. A new row is inflated once, and its holder is stored in the tag so
         * later binds skip findViewById.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            var holder: InputTipsViewHolder
            if (view == null) {
                view = LayoutInflater.from(this@MapActivity).inflate(
                    R.layout.layout_route_inputs,
                    null
                )
                holder = InputTipsViewHolder(view!!)
                view.tag = holder
            } else {
                holder = view.tag as InputTipsViewHolder
            }

            holder.tvProject.text = addressList[position].projectName
            // Rows with a non-empty projectId show the icon. The else branch hides it so that a
            // recycled row does not keep an icon from its last use.
            if (addressList[position].projectId.isNotEmpty()){
                holder.ivIcon.setImageResource(R.drawable.shouchang)
                holder.ivIcon.visible()
            }else{
                holder.ivIcon.gone()
            }
            holder.tvAddress.text = addressList[position].fullAddress

            return view
        }

        override fun getItem(position: Int): Any {
            return addressList[position].fullAddress
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return addressList.size
        }

        override fun getFilter(): Filter {
            return ArrayFilter()
        }

        /**
         * Looks up the three child views once per inflated row.
         */
        inner class InputTipsViewHolder(view: View) {
            val ivIcon: ImageView = view.findViewById(R.id.ivRouteIcon)
            val tvProject: TextView = view.findViewById(R.id.tvProjectName)
            val tvAddress: TextView = view.findViewById(R.id.tvAddress)

        }

        inner class ArrayFilter : Filter() {
            override fun performFiltering(prefix: CharSequence?): FilterResults {
                return FilterResults()
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                if (results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    /**
     * On success, every tip that has a point becomes an EaseCommonAddressProtocol whose full
     * address is district + address. The list is then rebuilt, so the rows always reflect the
     * latest answer to arrive. On failure nothing changes; on success the list is taken as
     * non-null.
     */
    var inputTipsListener: Inputtips.InputtipsListener = object : Inputtips.InputtipsListener {
        override fun onGetInputtips(list: MutableList<Tip>?, i: Int) {
            if (i == AMapException.CODE_AMAP_SUCCESS) {
                autoTips = list
                val listArr = mutableListOf<EaseCommonAddressProtocol>()
                for (tip in list!!) {
                    // A tip without a point (a district or a bus line) is no place to pick.
                    if (tip.point == null) continue
                    listArr.add(
                        EaseCommonAddressProtocol(
                            "",
                            "",
                            tip.name,
                            tip.district + tip.address,
                            tip.district,
                            tip.name,
                            tip.address,
                            tip.point.longitude.toString(),
                            tip.point.latitude.toString()
                        )
                    )
                }

                initAddressList(listArr)

                if (isfirstinput) {
                    isfirstinput = false
                }
            }
        }

    }

    /**
     * Rebuilds rather than appends: saved addresses first, then the new results. Example: 2 saved
     * addresses and 20 POIs give 22 rows, with the saved ones at positions 0 and 1. The adapter is
     * notified inside the non-null branch; both callers pass a list.
     */
    private fun initAddressList(searchAddress: MutableList<EaseCommonAddressProtocol>?) {
        addressList.clear()

        mCommonAddressList?.also {
            addressList.addAll(it)
        }

        searchAddress?.also {
            addressList.addAll(it)
            val adapter = findViewById<ListView>(R.id.listView).adapter as InputTipsAdapter
            adapter.notifyDataSetChanged()
        }
    }

    private fun searchPoi(result: Tip) {
        isInputKeySearch = true
        inputSearchKey = result.name
        searchLatlonPoint = result.point
        firstItem = PoiItem("tip", searchLatlonPoint, inputSearchKey, result.address)
        firstItem!!.setCityName(result.district)
        firstItem!!.setAdName("")
        resultData.clear()
        searchResultAdapter!!.setSelectedPosition(0)
        if (searchLatlonPoint != null) aMap!!.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    searchLatlonPoint!!.latitude,
                    searchLatlonPoint!!.longitude
                ), 16f
            )
        )
        doSearchQuery()
    }

    /**
     * 隐藏键盘
     */
    private fun hideSoftKey(et: View) {
        //获取InputMethodManager系统服务
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // 显示软键盘
        imm.showSoftInput(et, InputMethodManager.SHOW_FORCED)
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(et.windowToken, 0)
    }
}
