/*
 * Declares the Retrofit endpoints for evaluation tabs, evaluation status, viewing an evaluation
 * and submitting one, all returning an Observable of the raw Response around BaseProtocol. The
 * status call's payload is a plain Boolean. getEvaluateTabList posts with no parameters, so
 * Retrofit sends an empty body.
 */
package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.CheckEvaluateProtocol
import com.selvivex.shigongbao.protocol.EvaluateTabListProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Every method carries the literal header token: true, and all except the tab list take a
 * RequestBody that is sent unchanged.
 */
interface EvaluateService {

    /**
     * 获取tab列表
     */
    @Headers("token:true")
    @POST("/comment/message/list")
    fun getEvaluateTabList(): Observable<Response<BaseProtocol<List<EvaluateTabListProtocol>>>>

    /**
     * 获取评价状态
     */
    @Headers("token:true")
    @POST("/comment/status")
    fun getEvaluateStatus(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Boolean>>>

    /**
     * 查看评价信息
     */
    @Headers("token:true")
    @POST("/comment/info")
    fun checkEvaluate(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<CheckEvaluateProtocol>>>

    /**
     * 评论
     */
    @Headers("token:true")
    @POST("/comment/add")
    fun addEvaluate(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>
}
