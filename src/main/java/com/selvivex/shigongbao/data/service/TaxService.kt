/*
 * Retrofit endpoints for invoice records: add, update and delete post a body the caller builds,
 * while the two TaxProtocol reads post none. Each call returns a cold Observable, so its request
 * runs only when subscribed.
 */
package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.TaxProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface TaxService {
    /**
     * Every method in this interface sends the static header token: true.
     */
    @Headers("token:true")
    @POST("/invoice/add")
    fun add(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    @Headers("token:true")
    @POST("/invoice/all/get/")
    fun get(): Observable<Response<BaseProtocol<TaxProtocol>>>

    /**
     * Posts to /invoice/get, whereas get posts to /invoice/all/get/; both parse the reply into
     * TaxProtocol.
     */
    @Headers("token:true")
    @POST("/invoice/get")
    fun getAllready(): Observable<Response<BaseProtocol<TaxProtocol>>>

    @Headers("token:true")
    @POST("/invoice/delete")
    fun delete(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    @Headers("token:true")
    @POST("/invoice/update")
    fun update(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>
}
