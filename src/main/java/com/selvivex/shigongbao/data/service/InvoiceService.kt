package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.module.invoice.model.InvoiceAddReq
import com.selvivex.shigongbao.module.invoice.model.InvoiceDetailResp
import com.selvivex.shigongbao.module.invoice.model.InvoiceHead
import com.selvivex.shigongbao.module.invoice.model.InvoiceHeadAddReq
import com.selvivex.shigongbao.module.invoice.model.InvoiceHistory
import com.selvivex.shigongbao.module.invoice.model.InvoiceOrder
import com.selvivex.shigongbao.module.invoice.model.PageListReq
import com.selvivex.shigongbao.protocol.BaseProtocol

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 *@Description 发票接口
 */
interface InvoiceService {
    /**
     * 发票添加
     */
    @Headers("token:true")
    @POST("/app/v1/invoice/add")
    fun addInvoice(@Body request: InvoiceAddReq): Observable<Response<BaseProtocol<Any>>>

    /**
     * 发票修改
     */
    @Headers("token:true")
    @POST("/app/v1/invoice/update")
    fun updateInvoice(@Body request: InvoiceAddReq): Observable<Response<BaseProtocol<Any>>>

    /**
     * 获取发票详情
     */
    @Headers("token:true")
    @GET("/app/v1/invoice/detail/{invoiceId}")
    fun getInvoiceDetail(@Path("invoiceId") invoiceId: String): Observable<Response<BaseProtocol<InvoiceDetailResp>>>

    /**
     *  获取发票历史记录
     */
    @Headers("token:true")
    @POST("/app/v1/invoice/list")
    fun getInvoiceHistoryList(@Body request: PageListReq): Observable<Response<BaseProtocol<InvoiceHistory>>>

    /**
     *  获取开票订单集合
     */
    @Headers("token:true")
    @POST("/app/v1/invoice/order/list")
    fun getInvoiceOrderList(@Body request: PageListReq): Observable<Response<BaseProtocol<InvoiceOrder>>>

    /**
     * 添加发票抬头
     */
    @Headers("token:true")
    @POST("/app/v1/invoice/head/add")
    fun addInvoiceHead(@Body request: InvoiceHeadAddReq): Observable<Response<BaseProtocol<Any>>>

    /**
     * 更新发票抬头
     */
    @Headers("token:true")
    @POST("/app/v1/invoice/head/update")
    fun updateInvoiceHead(@Body request: InvoiceHeadAddReq): Observable<Response<BaseProtocol<Any>>>

    /**
     * 删除发票抬头
     */
    @Headers("token:true")
    @POST("/app/v1/invoice/head/del/{invoiceHeadId}")
    fun deleteInvoiceHead(@Path("invoiceHeadId") invoiceHeadId: String): Observable<Response<BaseProtocol<Any>>>

    /**
     * 获取发票抬头
     */
    @Headers("token:true")
    @GET("/app/v1/invoice/head/list")
    fun getInvoiceHeadList(): Observable<Response<BaseProtocol<List<InvoiceHead>>>>

    /**
     * 查看发票抬头
     */
    @Headers("token:true")
    @GET("/app/v1/invoice/head/detail/{invoiceHeadId}")
    fun getInvoiceHeadDetail(@Path("invoiceHeadId") invoiceHeadId: String): Observable<Response<BaseProtocol<InvoiceHeadAddReq>>>
}
