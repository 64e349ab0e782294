/*
 * Declares the Retrofit endpoints for the member's installment summary, installment detail by
 * month, creating an e-sign personal account, checking the password-free payment condition and
 * paying the current installment. Each carries the token: true header and returns an Observable of
 * the raw Response around BaseProtocol.
 */
package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.module.installment.model.ConditionResponse
import com.selvivex.shigongbao.module.installment.model.ESignResponse
import com.selvivex.shigongbao.module.installment.model.InstallmentModel
import com.selvivex.shigongbao.module.installment.model.Month
import com.selvivex.shigongbao.protocol.AliPayProtocol
import com.selvivex.shigongbao.protocol.BaseProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface InstallmentService {
    /**
     * getInstallment is a GET with no parameters, while every other method here posts a
     * caller-built RequestBody unchanged.
     */
    @GET("/member/installment")
    @Headers("token:true")
    fun getInstallment(): Observable<Response<BaseProtocol<InstallmentModel>>>

    @Headers("token:true")
    @POST("/member/installment/month")
    fun getInstallmentByMonth(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Month>>>

    /**
     * 创建e签宝用户
     */
    @Headers("token:true")
    @POST("/vais/createPersonalAccount")
    fun createPersonalAccount(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<ESignResponse>>>

    /**
     * 免密授权协议，判断当前用户是否可以进行支付
     */
    @Headers("token:true")
    @POST("/vais/userCondition")
    fun checkPayCondition(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<ConditionResponse>>>

    /**
     * 支付当期欠款
     */
    @Headers("token:true")
    @POST("/pay/currentRepay")
    fun payCurrentRepay(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<AliPayProtocol>>>
}
