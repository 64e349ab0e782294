/*
 * Gives the invoice screens one shared entry point to the invoice API. Each method gets the
 * RetrofitHelper default instance, takes its invoice API, calls the matching endpoint and passes
 * the resulting Observable through the shared transform extension before returning it. The
 * repository keeps no state besides its lazily created instance, so its calls can be made in any
 * order. The two paged lists first wrap their page number and size in a PageListReq.
 */
package com.selvivex.shigongbao.data.repository

import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.module.invoice.model.InvoiceAddReq
import com.selvivex.shigongbao.module.invoice.model.InvoiceDetailResp
import com.selvivex.shigongbao.module.invoice.model.InvoiceHead
import com.selvivex.shigongbao.module.invoice.model.InvoiceHeadAddReq
import com.selvivex.shigongbao.module.invoice.model.InvoiceHistory
import com.selvivex.shigongbao.module.invoice.model.InvoiceOrder
import com.selvivex.shigongbao.module.invoice.model.PageListReq
import com.selvivex.shigongbao.protocol.BaseProtocol
import io.reactivex.Observable

class InvoiceRepository {

    companion object {

        /**
         * Volatile so that a thread reading instance outside the lock sees a fully built object
         * once another thread has assigned it.
         */
        @Volatile
        private var instance: InvoiceRepository? = null

        /**
         * Java callers reach this getter as defaultInstance(). Each read simply calls getDefault,
         * so Kotlin callers can write InvoiceRepository.default.
         */
        @get:JvmName("defaultInstance") val default get() = getDefault()

        /**
         * Double-checked creation: the outer null test skips the lock once the instance exists,
         * and the inner test stops a thread that waited on the lock from building a second one.
         */
        fun getDefault(): InvoiceRepository {
            if (instance == null) {
                synchronized(InvoiceRepository::class.java) {
                    if (instance == null) {
                        instance = InvoiceRepository()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * The page number and size are copied unchanged into a PageListReq, with no range check here.
     */
    fun getInvoiceOrderList(pageNum: Int, pageSize: Int): Observable<BaseProtocol<InvoiceOrder>> {
        val pageListReq = PageListReq(pageNum = pageNum, pageSize = pageSize)
        return RetrofitHelper.getDefault().getInvoiceApi().getInvoiceOrderList(pageListReq).transform()
    }

    fun getInvoiceHeadList(): Observable<BaseProtocol<List<InvoiceHead>>> {
        return RetrofitHelper.getDefault().getInvoiceApi().getInvoiceHeadList().transform()
    }

    fun addInvoiceHead(request: InvoiceHeadAddReq): Observable<BaseProtocol<Any>> {
        return RetrofitHelper.getDefault().getInvoiceApi().addInvoiceHead(request).transform()
    }

    /**
     * The detail comes back as InvoiceHeadAddReq, the same type that addInvoiceHead and
     * updateInvoiceHead take, so a loaded head can be edited and handed straight to
     * updateInvoiceHead.
     */
    fun getInvoiceHeadDetail(invoiceHeadId: String): Observable<BaseProtocol<InvoiceHeadAddReq>> {
        return RetrofitHelper.getDefault().getInvoiceApi().getInvoiceHeadDetail(invoiceHeadId).transform()
    }

    fun deleteInvoiceHead(invoiceHeadId: String): Observable<BaseProtocol<Any>> {
        return RetrofitHelper.getDefault().getInvoiceApi().deleteInvoiceHead(invoiceHeadId).transform()
    }

    fun updateInvoiceHead(request: InvoiceHeadAddReq): Observable<BaseProtocol<Any>> {
        return RetrofitHelper.getDefault().getInvoiceApi().updateInvoiceHead(request).transform()
    }

    fun addInvoice(request: InvoiceAddReq): Observable<BaseProtocol<Any>> {
        return RetrofitHelper.getDefault().getInvoiceApi().addInvoice(request).transform()
    }

    /**
     * Paged the same way as getInvoiceOrderList, but the call goes to the history endpoint and the
     * reply is typed as InvoiceHistory.
     */
    fun getInvoiceHistoryList(pageNum: Int, pageSize: Int): Observable<BaseProtocol<InvoiceHistory>> {
        val pageListReq = PageListReq(pageNum = pageNum, pageSize = pageSize)
        return RetrofitHelper.getDefault().getInvoiceApi().getInvoiceHistoryList(pageListReq).transform()
    }

    fun getInvoiceDetail(invoiceId: String): Observable<BaseProtocol<InvoiceDetailResp>> {
        return RetrofitHelper.getDefault().getInvoiceApi().getInvoiceDetail(invoiceId).transform()
    }

    fun updateInvoice(invoiceAddReq: InvoiceAddReq): Observable<BaseProtocol<Any>> {
        return RetrofitHelper.getDefault().getInvoiceApi().updateInvoice(invoiceAddReq).transform()
    }
}
