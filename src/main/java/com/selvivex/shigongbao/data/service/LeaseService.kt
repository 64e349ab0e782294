/*
 * Declares the Retrofit endpoints for binding, listing, unbinding and deleting company devices,
 * browsing categories and goods, transport fees and device work-time records. All of them carry
 * the token: true header and return an Observable of the raw Response around BaseProtocol. Every
 * method except getGoodsList posts a caller-built RequestBody sent unchanged, while getGoodsList's
 * GoodsListRequest is serialized by the converter registered on the Retrofit instance.
 */
package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.module.main.product.model.GoodsListRequest
import com.selvivex.shigongbao.module.main.product.model.GoodsListResponse
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.ConferenceInfoProtocol
import com.selvivex.shigongbao.protocol.DeviceOwnerInfoProtocol
import com.selvivex.shigongbao.protocol.DeviceProtocol
import com.selvivex.shigongbao.protocol.MachineProtocol
import com.selvivex.shigongbao.protocol.MachineTypeProtocol
import com.selvivex.shigongbao.protocol.WorkRecordDetailProtocol
import com.selvivex.shigongbao.protocol.WorkRecordListProtocol
import com.selvivex.shigongbao.protocol.WorkTimeInfoProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface LeaseService {

    /**
     * 绑定设备
     */
    @Headers("token:true")
    @POST("/device/associate/add")
    fun bindDevice(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * Posts to the goods list path and yields a MachineProtocol. getGoodsList below uses the
     * separate app/v1 goods path instead, with a typed request and a GoodsListResponse.
     */
    @Headers("token:true")
    @POST("/goods/list")
    fun getLastCategory(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<MachineProtocol>>>

    /**
     * 获取公司设备列表
     */
    @Headers("token:true")
    @POST("/device/associate/list")
    fun getDeviceList(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<DeviceProtocol>>>

    /**
     * 删除设备
     */
    @Headers("token:true")
    @POST("/device/associate/delete")
    fun deleteDevice(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * Posts to the category path and yields a MachineTypeProtocol.
     */
    @Headers("token:true")
    @POST("/category/get")
    fun getSecCategory(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<MachineTypeProtocol>>>

    /**
     * The transport fee arrives as a bare Double payload, so an amount such as 0.1 is held only
     * approximately in binary floating point.
     */
    @Headers("token:true")
    @POST("/order/transport/fee")
    fun getTransport(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Double>>>

    /**
     * Device owner info and work-time info, the next two calls, share the conference path prefix
     * and each return a single protocol object.
     */
    @Headers("token:true")
    @POST("/conference/device/user/info")
    fun getDeviceOwnerInfo(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<DeviceOwnerInfoProtocol>>>

    @Headers("token:true")
    @POST("/conference/work/time/info")
    fun getWorkInfo(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<WorkTimeInfoProtocol>>>

    /**
     * The work record list returns a plain List of WorkRecordListProtocol, while the next method
     * returns a single WorkRecordDetailProtocol.
     */
    @Headers("token:true")
    @POST("/conference/device/temp/list")
    fun workRecordList(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<List<WorkRecordListProtocol>>>>

    @Headers("token:true")
    @POST("/conference/device/temp/info")
    fun workRecordDetail(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<WorkRecordDetailProtocol>>>

    /**
     * 获取实时工时
     */
    @Headers("token:true")
    @POST("/conference/temp/device/current/time")
    fun getWorkTime(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Long>>>

    /**
     * 获取关联信息
     */
    @Headers("token:true")
    @POST("/device/associate/live/info")
    fun getRelevanceInfo(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<ConferenceInfoProtocol>>>

    /**
     * 解除关联
     */
    @Headers("token:true")
    @POST("/device/associate/remove")
    fun removeDevice(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 商品列表
     */
    @Headers("token:true")
    @POST("/app/v1/goods")
    fun getGoodsList(@Body request: GoodsListRequest): Observable<Response<BaseProtocol<GoodsListResponse>>>

}
