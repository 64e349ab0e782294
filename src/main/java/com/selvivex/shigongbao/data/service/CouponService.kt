/*
 * Declares the single Retrofit POST for the platform coupon list, sending a caller-built
 * RequestBody and expecting a BaseProtocol that wraps a list of CouponProtocol.
 */
package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.CouponProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface CouponService {
    /**
     * 平台优惠券
     */
    @Headers("token:true")
    @POST("/coupon/list")
    fun getCouponList(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<List<CouponProtocol>>>>
}
