/*
 * Keeps a single lazily created instance, reached through getDefault(), whose methods each build a
 * home API request from RetrofitHelper and return it after transform().
 */
package com.selvivex.shigongbao.data.repository

import com.selvivex.shigongbao.bean.AppInitRequest
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.module.main.home.model.BannerBean
import com.selvivex.shigongbao.module.main.product.model.GoodsBean
import com.selvivex.shigongbao.protocol.BaseProtocol

import io.reactivex.Observable

/**
 * 首页商品
 *
 */
class RecommendRepository private constructor() {

    companion object {

        /**
         * Volatile so threads that skip the lock still see the fully built instance.
         */
        @Volatile
        private var instance: RecommendRepository? = null

        /**
         * Double-checked locking: the outer check skips the lock once the instance is set, and the
         * inner one keeps racing threads from creating two instances.
         */
        fun getDefault(): RecommendRepository? {
            if (instance == null) {
                synchronized(RecommendRepository::class.java) {
                    if (instance == null) {
                        instance = RecommendRepository()
                    }
                }
            }
            return instance
        }
    }

    /**
     * 首页海报
     */
    fun getHomeBanner(): Observable<BaseProtocol<List<BannerBean>>> {
        return RetrofitHelper.getDefault(false)
            .getHomeApi()
            .getHomeBanner(0)
            .transform()
    }

    /**
     * 首页商品
     *
     * @param cityCode
     * @param showLoading
     */
    fun getHomeRecommendProduct(
        cityCode: String,
        showLoading: Boolean = false
    ): Observable<BaseProtocol<List<GoodsBean>>> {
        // Forwards showLoading to RetrofitHelper, while the other calls here pass false.
        return RetrofitHelper.getDefault(showLoading)
            .getHomeApi()
            .getHomeRecommendProduct(cityCode)
            .transform()
    }



    //app初始化
    fun appInit(appInitRequest: AppInitRequest): Observable<BaseProtocol<Any>>?{
        // Only these four fields are taken from the request, and each is sent as a separate
        // argument.
        return RetrofitHelper.getDefault(false)
            .getHomeApi()
            .appInit(appInitRequest.imei,appInitRequest.androidId,appInitRequest.oaid,appInitRequest.userSource)
            .transform()
    }

}
