/*
 * Declares Retrofit endpoints for service cities, common addresses and GPS-to-city lookup. Every
 * call returns an RxJava Observable of the raw Retrofit Response around BaseProtocol. An HTTP
 * error status therefore arrives as a normal emission with a null body(), while network or
 * conversion failures go to onError.
 */
package com.selvivex.shigongbao.data.service

import com.hyphenate.easeui.protocol.EaseCommonAddressProtocol
import com.selvivex.shigongbao.bean.CityBean
import com.selvivex.shigongbao.bean.CityRequest
import com.selvivex.shigongbao.bean.ServiceCityListResponse
import com.selvivex.shigongbao.protocol.BaseProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface AddressService {

    /**
     * 获取服务城市列表
     */
    @GET("/city/list")
    @Headers("token:true")
    fun getServiceCity(): Observable<Response<BaseProtocol<ServiceCityListResponse>>>

    /**
     * 獲取地址列表
     */
    @Headers("token:true")
    @POST("/address/common/list")
    fun getAddressList() : Observable<Response<BaseProtocol<List<EaseCommonAddressProtocol>>>>

    /**
     * Takes a RequestBody the caller has already built, and Retrofit sends its bytes and content
     * type unchanged; delete and update below follow the same rule.
     */
    @Headers("token:true")
    @POST("/address/common/add")
    fun addAddress(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    @Headers("token:true")
    @POST("/address/common/delete")
    fun deleteAddress(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    @Headers("token:true")
    @POST("/address/common/update")
    fun changeAddress(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * Unlike the raw bodies above, the CityRequest body is serialized by the converter registered
     * on the Retrofit instance.
     */
    @Headers("token:true")
    @POST("/city/code")
    fun getCityByGps(@Body request: CityRequest): Observable<Response<BaseProtocol<CityBean>>>
}
