/*
 * Retrofit endpoints for checking the app version and for reporting a version string back to the
 * server.
 */
package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.VersionProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface VersionService {

    /**
     * Unlike indexLog, this call sends no token header. indexLog is a GET whose version argument
     * becomes a query parameter, so "abc" yields /app/v1/index/log?version=abc.
     */
    @POST("/version/get")
    fun update(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<VersionProtocol>>>

    //上报更新日志版本
    @Headers("token:true")
    @GET("/app/v1/index/log")
    fun indexLog(@Query("version") version: String): Observable<Response<BaseProtocol<Any>>>

}
