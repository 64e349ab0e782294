/*
 * Declares the Retrofit endpoints for orders: listing, detail, cancelling, amount totals and
 * calculation, payment creation and status, service fees, installments, project checks, and the
 * app/v1 flow of typed create, list, detail, confirm, delete and price-detail requests. Every
 * method carries the token: true header and returns an Observable of the raw Response around
 * BaseProtocol. HTTP error statuses therefore reach onNext with a null body(), and only network or
 * conversion failures reach onError. Non-app/v1 calls post a caller-built RequestBody, except the
 * installment-info and type-info GETs, which send a query parameter. The app/v1 calls take typed
 * requests serialized by the Retrofit converter or identify the order by a path segment.
 */
package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.module.installment.model.ConditionResponse
import com.selvivex.shigongbao.module.installment.model.CreditInstallmentItem
import com.selvivex.shigongbao.module.order.model.NewOrderCreateResponse
import com.selvivex.shigongbao.module.order.model.NewOrderRequest
import com.selvivex.shigongbao.module.order.model.OrderAmountCalRequest
import com.selvivex.shigongbao.module.order.model.OrderAmountCalResponse
import com.selvivex.shigongbao.module.order.model.OrderDetailResponse
import com.selvivex.shigongbao.module.order.model.OrderListRequest
import com.selvivex.shigongbao.module.order.model.OrderListResponse
import com.selvivex.shigongbao.module.order.model.OrderPriceDescRequest
import com.selvivex.shigongbao.module.order.model.OrderPriceDescResponse
import com.selvivex.shigongbao.protocol.AliPayProtocol
import com.selvivex.shigongbao.protocol.AmountProtocol
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.ConferenceInfoProtocol
import com.selvivex.shigongbao.protocol.OrderDetailProtocol
import com.selvivex.shigongbao.protocol.OrderListProtocol
import com.selvivex.shigongbao.protocol.PayResultProtocol
import com.selvivex.shigongbao.protocol.ServiceFeeProtocol
import com.selvivex.shigongbao.protocol.order.OrderTypeInfoProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface OrderService {

    /**
     * 获取订单列表
     */
    @Headers("token:true")
    @POST("/order/getOrderList")
    fun getList(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<List<OrderListProtocol>>>>

    /**
     * 获取订单详情
     */
    @Headers("token:true")
    @POST("/order/getOrderDetail")
    fun getDetail(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<OrderDetailProtocol>>>

    /**
     * 手动取消订单
     */
    @Headers("token:true")
    @POST("/order/cancel")
    fun cancel(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * getOrderAmountSum is overloaded. This version takes a raw RequestBody and yields an
     * AmountProtocol from the amount sum path, while the next takes an OrderAmountCalRequest.
     * Kotlin picks the overload by the argument's static type, so passing a RequestBody always
     * reaches this endpoint.
     */
    @Headers("token:true")
    @POST("/order/amount/sum")
    fun getOrderAmountSum(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<AmountProtocol>>>

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root. With a base URL ending in /api/, it becomes /api/app/v1/order/amountCal,
     * while /app/v1/order/add stays /app/v1/order/add. The same applies to order/typeInfo below.
     */
    @Headers("token:true")
    @POST("app/v1/order/amountCal")
    fun getOrderAmountSum(@Body request: OrderAmountCalRequest): Observable<Response<BaseProtocol<OrderAmountCalResponse>>>

    /**
     * Creating a payment returns an AliPayProtocol, the same payload type the installment
     * repayment call uses. queryPayStatue below reads the outcome back as a PayResultProtocol.
     */
    @Headers("token:true")
    @POST("/pay/create")
    fun getPayInfo(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<AliPayProtocol>>>

    /**
     * 会议详情
     */
    @Headers("token:true")
    @POST("/conference/get/info")
    fun getConferenceInfo(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<ConferenceInfoProtocol>>>

    /**
     * 支付结果查询
     */
    @Headers("token:true")
    @POST("/pay/order/status")
    fun queryPayStatue(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<PayResultProtocol>>>

    /**
     * 查询服务费
     */
    @Headers("token:true")
    @POST("/wallet/rate/fee")
    fun queryServiceFee(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<ServiceFeeProtocol>>>

    /**
     * 创建分期
     */
    @Headers("token:true")
    @POST("/order/create/installment")
    fun createInstallment(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 填写项目
     */
    @Headers("token:true")
    @POST("/vais/checkProject")
    fun fillProjectInfo(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<ConditionResponse>>>

    /**
     * 自主雇佣创建订单
     */
    @Headers("token:true")
    @POST("/order/add")
    fun createOrder(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<String>>>

    /**
     * 发起支付
     */
    @Headers("token:true")
    @POST("/pay/toPay")
    fun toPay(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 查询订单分期信息
     */
    @GET("/order/installmentInfo")
    @Headers("token:true")
    fun getOrderInstallmentInfo(@Query("orderId") orderId: String) : Observable<Response<BaseProtocol<CreditInstallmentItem>>>

    //--------------------------------------订单接口--------------------------------------------//
    /**
     * 根据地区code获取城市服务
     */
    @GET("order/typeInfo")
    @Headers("token:true")
    fun getOrderTypeInfo( @Query("cityCode") cityCode: String): Observable<Response<BaseProtocol<OrderTypeInfoProtocol>>>

    /**
     * 新版下单
     */
    @Headers("token:true")
    @POST("/app/v1/order/add")
    fun newCreateOrder(@Body request: NewOrderRequest): Observable<Response<BaseProtocol<NewOrderCreateResponse>>>

    /**
     * 订单列表
     */
    @Headers("token:true")
    @POST("/app/v1/order/c/list")
    fun getAppOrderList(@Body request: OrderListRequest): Observable<Response<BaseProtocol<OrderListResponse>>>

    /**
     * 新版订单详情
     */
    @GET("/app/v1/order/c/detail/{orderId}")
    @Headers("token:true")
    fun getNewOrderDetail(@Path("orderId") orderId: String): Observable<Response<BaseProtocol<OrderDetailResponse>>>

    /**
     * 确认预约
     */
    @GET("/app/v1/order/c/confirm/{orderId}")
    @Headers("token:true")
    fun confirmBusinessOrder(@Path("orderId") orderId: String): Observable<Response<BaseProtocol<Any>>>

    @Headers("token:true")
    @POST("/app/v1/order/del/{orderId}")
    fun deleteOrder(@Path("orderId") orderId: String): Observable<Response<BaseProtocol<Any>>>

    /**
     * 费用明细
     */
    @Headers("token:true")
    @POST("/app/v1/order/priceDesc")
    fun getOrderPriceDesc(@Body request: OrderPriceDescRequest): Observable<Response<BaseProtocol<OrderPriceDescResponse>>>
}
