/*
 * Shows a home screen with a banner header and a list of recommended goods for the current city,
 * plus pull-to-refresh and a message button in the title bar. initViews sets up the list, the
 * refresh layout and the click handlers. It then takes the last selected city from
 * LocalAddressHelper or, if none is stored, requests a location with this fragment as the
 * listener. onLocationChanged turns coordinates into a city through AddressRepository. Every
 * chosen city goes through changeCity to getRecommendProduct, which fills the adapter and toggles
 * the empty view, while getData loads the banner on its own.
 */
package com.selvivex.shigongbao.module.main.home

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.selvivex.library.widget.EmptyView
import com.selvivex.library.widget.TitleBar
import com.selvivex.location.LocationHelper
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultFragment
import com.selvivex.shigongbao.bean.CityBean
import com.selvivex.shigongbao.bean.CityRequest
import com.selvivex.shigongbao.data.repository.AddressRepository
import com.selvivex.shigongbao.data.repository.RecommendRepository
import com.selvivex.shigongbao.module.main.home.adapter.HomeAdapter
import com.selvivex.shigongbao.module.main.home.adapter.HomeBannerAdapter
import com.selvivex.shigongbao.module.main.home.model.BannerBean
import com.selvivex.shigongbao.module.main.product.model.GoodsBean
import com.selvivex.shigongbao.module.message.MessageActivity
import com.selvivex.shigongbao.module.order.OrderConfirmActivity
import com.selvivex.shigongbao.utils.ChatUtils
import com.selvivex.shigongbao.utils.LocalAddressHelper
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.visible
import com.orhanobut.logger.Logger
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

class HomeFragment : BaseDefaultFragment(), AMapLocationListener {
    private lateinit var headerView: View
    /**
     * Created on first use; initViews attaches the banner header and the goods click listener, and
     * getBanner notifies it once the banner is set up.
     */
    internal val adapter: HomeAdapter by lazy {
        HomeAdapter()
    }
    private val layoutManger by lazy {
        LinearLayoutManager(activity)
    }
    /**
     * Set either from the last selected city or from the GPS lookup. The goods click reads it, so
     * it throws if used before either has set it; pull-to-refresh only ends the refresh then.
     */
    private lateinit var userSelectCity: CityBean

    override fun getLayoutResID(): Int = R.layout.fragment_home

    override fun initViews(rootView: View) {
        requireView().findViewById<TitleBar>(R.id.titleBar).setTitleBarElevation(0f)
        requireView().findViewById<TitleBar>(R.id.titleBar).hideOrShowBackButton(false)
        // MessageActivity opens only when the ChatUtils permission callback reports true;
        // otherwise a toast asks for the permissions.
        requireView().findViewById<TitleBar>(R.id.titleBar).setOnRightImageViewClickListener {
            ChatUtils.getInstance().requestPermission {
                if (it) {
                    start(MessageActivity::class.java)
                } else {
                    showToast("请允许使用相关权限")
                }
            }

        }
        //轮播
        headerView =
            LayoutInflater.from(context).inflate(R.layout.layout_home_header, null, false)
        // Inflating with a null parent leaves the header without layout params, so full width and
        // content height are set here before it is added as the adapter's header.
        headerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        adapter.addHeaderView(headerView)
        // The order screen gets the selected city's name and code with the goods item, so this
        // click depends on a city having been set first.
        adapter.listener = (object : HomeAdapter.OnGoodsClickListener {
            override fun onGoodsItemClick(data: GoodsBean) {
                OrderConfirmActivity.start(
                    requireContext(),
                    data,
                    userSelectCity.name,
                    userSelectCity.code
                )
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManger
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.layoutRefresh).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.layoutRefresh)
            .setOnRefreshListener {
                if (::userSelectCity.isInitialized) getRecommendProduct(userSelectCity.code)
                else requireView().findViewById<SmartRefreshLayout>(R.id.layoutRefresh).finishRefresh()
            }
        requireView().findViewById<EmptyView>(R.id.emptyView).updateUI(R.drawable.ic_no_data, "暂无数据")

        // A stored city is used at once and no location is requested; only when nothing is stored
        // does the GPS path decide the city.
        LocalAddressHelper.getLastSelectCity()?.let {
            userSelectCity = it
            changeCity(it)
        } ?: run {
            LocationHelper.requestLocation(this)
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            LocalAddressHelper.getLastSelectCity()?.let {
                // The city changes only if one is already set and the stored code differs. For
                // example, current code A and stored code B sets B and auto-refreshes after a 200
                // ms delay, which runs the refresh listener and reloads goods for B; stored A
                // changes nothing.
                if (::userSelectCity.isInitialized && !TextUtils.equals(it.code, userSelectCity.code)) {
                    userSelectCity = it
                    requireView().findViewById<SmartRefreshLayout>(R.id.layoutRefresh)
                        .autoRefresh(200)
                }
            }
        }
    }

    override fun getData() {
        getBanner()
    }

    /**
     * 获取首页轮播
     */
    private fun getBanner() {
        // If getDefault returns null, nothing is requested; null or empty banner data leaves the
        // header untouched, and errors are only logged.
        RecommendRepository.getDefault()?.getHomeBanner()?.subscribe({
            val data = it.data
            if (!data.isNullOrEmpty()) {
                Logger.d(data[0].imgUrl)
                val adapter = HomeBannerAdapter(data)
                headerView.findViewById<Banner<BannerBean, HomeBannerAdapter>>(R.id.banner)
                    .addBannerLifecycleObserver(this)
                    .setAdapter(adapter)
                    .setIndicator(CircleIndicator(context))
                    .setOnBannerListener { data, position ->
                        if (!(data as BannerBean).url.isNullOrEmpty()) {
                            val intent = Intent()
                            intent.action = "android.intent.action.VIEW"
                            intent.data = Uri.parse(data.url)
                            startActivity(Intent.createChooser(intent, "请选择浏览器"))
                        }
                    }
                    .start()
                // Uses the fragment's list adapter, because the local val named adapter shadows it
                // inside this block.
                this.adapter.notifyDataSetChanged()
            }

        }, {
            Logger.d(it.message)
        })
    }

    /**
     * 获取首页推荐商品
     */
    private fun getRecommendProduct(cityCode: String, showLoading:Boolean = false) {
        RecommendRepository.getDefault()?.getHomeRecommendProduct(cityCode, showLoading)
            ?.subscribe({
                // Null data leaves the list and the empty view as they were; an empty list still
                // replaces the adapter data and shows the empty view.
                it.data?.run {
                    if (this.size == 0) {
                        requireView().findViewById<EmptyView>(R.id.emptyView).visible()
                    } else {
                        requireView().findViewById<EmptyView>(R.id.emptyView).gone()
                    }
                    this@HomeFragment.adapter.recommendProductData = this
                }
                // The refresh is finished on both success and error, so the spinner stops however
                // the request ends.
                requireView().findViewById<SmartRefreshLayout>(R.id.layoutRefresh)
                    .finishRefresh()
            }, {
                Logger.d(it.message)
                requireView().findViewById<SmartRefreshLayout>(R.id.layoutRefresh)
                    .finishRefresh()
            })
    }


    override fun onLocationChanged(location: AMapLocation?) {
        // A null location is ignored, so no city is set and the goods list stays empty until one
        // is chosen.
        if (location != null) {
            gpsToCity(location.latitude, location.longitude)
        }
    }

    private fun gpsToCity(lat: Double, lng: Double, showLoading:Boolean = false) {
        val param = CityRequest()
        param.lat = lat
        param.lng = lng
        AddressRepository.getDefault()?.getCityByGps(param, showLoading)?.subscribe({
            // A successful reply with null data leaves userSelectCity unset; only an error falls
            // back to the default city.
            it.data?.let {
                userSelectCity = it
                changeCity(it)
            }
        }, {
            // On any lookup error the default city from CityBean is used, so the list still loads.
            userSelectCity = CityBean.getDefaultCity()
            changeCity(userSelectCity)
        })
    }

    /**
     * showLoading defaults to false and is forwarded unchanged to the goods request.
     */
    private fun changeCity(city: CityBean, showLoading: Boolean = false) {
        getRecommendProduct(city.code, showLoading)
    }


}
