/*
 * Declares Retrofit endpoints for company details, company creation, update and audit listing, and
 * the member's collected service providers, each returning an Observable of the raw Response
 * around BaseProtocol. Every method carries the literal header token: true. Request data goes
 * either as a caller-built RequestBody or, for the collected-services query, as a map of query
 * parameters. getDetail sends a POST with no parameters, for which Retrofit emits an empty request
 * body.
 */
package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.CollectedListProtocol
import com.selvivex.shigongbao.protocol.CompanyAuthProtocol
import com.selvivex.shigongbao.protocol.CompanyDetailProtocol
import com.selvivex.shigongbao.protocol.ServiceInfoProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * getCollectedServices turns each entry of its map into one query parameter in the map's iteration
 * order, so a LinkedHashMap keeps the order in which the caller inserted the entries.
 */
interface CompanyService {

    /**
     * 获取公司信息
     */
    @Headers("token:true")
    @POST("/company/getDetail")
    fun getDetail(): Observable<Response<BaseProtocol<CompanyDetailProtocol>>>

    /**
     * 添加公司
     */
    @Headers("token:true")
    @POST("/company/add")
    fun add(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 更新公司
     */
    @Headers("token:true")
    @POST("/company/update")
    fun update(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 获取公司审核信息
     */
    @Headers("token:true")
    @POST("/company/getCompanyList")
    fun getList(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<CompanyAuthProtocol>>>

    /**
     * 获取收藏的服务列表
     */
    @GET("/member/business")
    @Headers("token:true")
    fun getCollectedServices(@QueryMap requestParams: Map<String, String>): Observable<Response<BaseProtocol<CollectedListProtocol>>>

    /**
     * 批量收藏
     */
    @Headers("token:true")
    @POST("/member/business/save")
    fun collectBusiness(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 批量删除收藏
     */
    @Headers("token:true")
    @POST("/member/business/del")
    fun deleteCollectedService(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 获取商户信息
     */
    @Headers("token:true")
    @POST("/member/provider/info")
    fun getServiceInfo(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<ServiceInfoProtocol>>>
}
