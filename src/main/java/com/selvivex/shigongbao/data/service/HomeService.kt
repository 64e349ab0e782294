/*
 * Declares the Retrofit GET endpoints for home banners, recommended goods for a city code and the
 * app start-up report, with every argument sent as a URL query parameter.
 */
package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.module.main.home.model.BannerBean
import com.selvivex.shigongbao.module.main.product.model.GoodsBean
import com.selvivex.shigongbao.protocol.BaseProtocol

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * Only the recommended-goods call carries the token: true header, and the banner and init calls
 * are sent without it. Int arguments are written as their decimal text, for example source=1.
 */
interface HomeService {

    //轮播图
    @GET("/app/v1/banner")
    fun getHomeBanner(@Query("source") source: Int): Observable<Response<BaseProtocol<List<BannerBean>>>>

    //推荐商品列表
    @Headers("token:true")
    @GET("/app/v1/index")
    fun getHomeRecommendProduct(@Query("cityCode") cityCode: String): Observable<Response<BaseProtocol<List<GoodsBean>>>>

    //app 头接口
    @GET("/app/v1/index/init")
    fun appInit(@Query("imei") imei: String, @Query("androidId") androidId: String,
                @Query("oaid") oaid: String, @Query("userSource") userSource: Int): Observable<Response<BaseProtocol<Any>>>

}
