/*
 * Retrofit endpoints for the wallet: membership, phone binding, balance and withdrawable amount,
 * transaction details, withdrawals and their fee, bank cards and card type, verification codes,
 * recharge and payment status. Every method sends the static header token: true and uses a
 * leading-slash path, so each one resolves against the host root rather than against any path in
 * the base URL. Each returns a cold Observable wrapping the full Response, so a request is made
 * for each subscription. Resubscribing, for example through a retry operator, sends the request
 * again, and that includes withDraw, recharge and payConfirm.
 */
package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.protocol.BankCardProtocol
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.CardTypeProtocol
import com.selvivex.shigongbao.protocol.DefaultCardProtocol
import com.selvivex.shigongbao.protocol.PayResultProtocol
import com.selvivex.shigongbao.protocol.RechargeProtocol
import com.selvivex.shigongbao.protocol.ServiceFeeProtocol
import com.selvivex.shigongbao.protocol.WalletDetailProtocol
import com.selvivex.shigongbao.protocol.WithDrawProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Payload types differ: getWalletBalance and getAllCanDraw parse the payload as a Double,
 * sendBindCardCaptcha as a String, and several calls as Any. A Double carries binary rounding, so
 * adding 0.1 and 0.2 directly gives 0.30000000000000004. Bodies are RequestBody values passed
 * through untouched, so the caller sets their media type. addMember, getWalletBalance,
 * getAllCanDraw, getBankList, getDefaultBank and sendCaptcha take no body but still POST, with an
 * empty one.
 */
interface WalletService {

    /**
     * 查询是否钱包成员
     */
    @Headers("token:true")
    @POST("/wallet/add")
    fun addMember(): Observable<Response<BaseProtocol<Any>>>

    /**
     * 提交快版手机
     */
    @Headers("token:true")
    @POST("/wallet/phoneRealName/bindValidate")
    fun bindMobile(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 钱包流水详情
     */
    @Headers("token:true")
    @POST("/wallet/record/details")
    fun getWalletDetail(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<WalletDetailProtocol>>>

    /**
     * 提现申请
     */
    @Headers("token:true")
    @POST("/wallet/withdraw/add")
    fun withDraw(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<WithDrawProtocol>>>

    /**
     * 获取钱包余额
     */
    @Headers("token:true")
    @POST("/wallet/balance")
    fun getWalletBalance(): Observable<Response<BaseProtocol<Double>>>

    /**
     * 获取可提现金额
     */
    @Headers("token:true")
    @POST("/wallet/withdraw/can/amount")
    fun getAllCanDraw(): Observable<Response<BaseProtocol<Double>>>

    /**
     * 获取银行卡列表
     */
    @Headers("token:true")
    @POST("/wallet/bankCard/list/get")
    fun getBankList(): Observable<Response<BaseProtocol<BankCardProtocol>>>

    /**
     * 获取默认提现卡
     */
    @Headers("token:true")
    @POST("/wallet/bankCard/default/get")
    fun getDefaultBank(): Observable<Response<BaseProtocol<DefaultCardProtocol>>>

    /**
     * 解绑银行卡
     */
    @Headers("token:true")
    @POST("/wallet/bankCard/status/update")
    fun deleteBank(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 设置默认卡
     */
    @Headers("token:true")
    @POST("/wallet/bankCard/default/update")
    fun setDefaultBank(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 发送验证码
     */
    @Headers("token:true")
    @POST("/wallet/send/code")
    fun sendCaptcha(): Observable<Response<BaseProtocol<Any>>>


    /**
     * 发送银行卡验证码
     */
    @Headers("token:true")
    @POST("/wallet/bankCard/add")
    fun sendBindCardCaptcha(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<String>>>

    /**
     * 发送支付验证码
     */
    @Headers("token:true")
    @POST("/wallet/trade/send/code")
    fun sendPayCaptcha(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 提交银行卡信息
     */
    @Headers("token:true")
    @POST("/wallet/bankCard/add/confirm")
    fun bindBankCard(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 充值接口
     */
    @Headers("token:true")
    @POST("/pay/recharge")
    fun recharge(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<RechargeProtocol>>>

    /**
     * 充值支付接口
     */
    @Headers("token:true")
    @POST("/pay/confirm")
    fun payConfirm(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 查询支付状态
     */
    @Headers("token:true")
    @POST("/pay/order/status")
    fun queryPayStatue(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<PayResultProtocol>>>


    /**
     * 获取提现手续费
     */
    @Headers("token:true")
    @POST("/wallet/rate/fee")
    fun getServiceFree(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<ServiceFeeProtocol>>>


    /**
     * 获取银行卡类型
     */
    @Headers("token:true")
    @POST("/wallet/cardBin/get")
    fun getCardType(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<CardTypeProtocol>>>


}
