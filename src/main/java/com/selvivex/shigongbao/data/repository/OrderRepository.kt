/*
 * Wraps the order, payment, service-fee and installment endpoints of the order API for the app's
 * screens; each method builds a request and returns the transformed Observable from
 * RetrofitHelper. Requests take one of three forms. Some are a JSONObject or HashMap turned into a
 * body by the createRequestBody extension. createOrder sends a Gson string of the order. The rest
 * hand a typed request object or a plain id straight to the API method. The Boolean passed to
 * RetrofitHelper.getDefault is the value that callers name showLoading or showDialog, and the
 * amount and list queries pass false. The class keeps no state beyond its single, lazily built
 * instance.
 */
package com.selvivex.shigongbao.data.repository

import com.selvivex.library.utils.GsonUtils
import com.selvivex.shigongbao.data.createRequestBody
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.manager.AccountManager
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
import com.selvivex.shigongbao.protocol.OrderProtocol
import com.selvivex.shigongbao.protocol.PayResultProtocol
import com.selvivex.shigongbao.protocol.ServiceFeeProtocol
import com.selvivex.shigongbao.protocol.order.OrderTypeInfoProtocol
import io.reactivex.Observable
import java.util.HashMap
import org.json.JSONObject

class OrderRepository private constructor() {

    companion object {

        /**
         * Volatile so that the unlocked null check in getDefault sees an instance another thread
         * has finished publishing.
         */
        @Volatile
        private var instance: OrderRepository? = null

        /**
         * Exposed to Java as defaultInstance(); every read goes through getDefault.
         */
        @get:JvmName("defaultInstance") val default get() = getDefault()

        /**
         * The second null check inside the lock keeps two threads that both saw null from each
         * constructing an OrderRepository.
         */
        fun getDefault(): OrderRepository {
            if (instance == null) {
                synchronized(OrderRepository::class.java) {
                    if (null == instance) {
                        instance = OrderRepository()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Builds the body by hand. If type is null, JSONObject.put drops that key, so the body then
     * holds only goodsId and quantity. Unlike the overload below, the reply is an AmountProtocol.
     */
    fun getOrderAmountSum(goodsId: String, type: Int?, quantity: Float):
            Observable<BaseProtocol<AmountProtocol>> {
        val json = JSONObject()
        json.put("goodsId", goodsId)
        json.put("type", type)
        json.put("quantity", quantity)
        val requestBody = json.createRequestBody()
        return RetrofitHelper.getDefault(false).getOrderApi().getOrderAmountSum(requestBody)
                .transform()
    }

    /**
     * Typed overload: the OrderAmountCalRequest goes straight to the API method, and the reply is
     * an OrderAmountCalResponse rather than an AmountProtocol.
     */
    fun getOrderAmountSum(request: OrderAmountCalRequest):
            Observable<BaseProtocol<OrderAmountCalResponse>> {
        return RetrofitHelper.getDefault(false).getOrderApi().getOrderAmountSum(request).transform()
    }

    /**
     * Serialises the whole OrderProtocol with the shared Gson instance and sends that string as
     * the body, so the field names on the wire follow how Gson maps OrderProtocol.
     */
    fun createOrder(orderBean: OrderProtocol): Observable<BaseProtocol<String>> {
        val string = GsonUtils.getDefault().toJson(orderBean)
        val requestBody = string.createRequestBody()
        return RetrofitHelper.getDefault().getOrderApi().createOrder(requestBody).transform()
    }

    fun newCreateOrder(order: NewOrderRequest): Observable<BaseProtocol<NewOrderCreateResponse>> {
        return RetrofitHelper.getDefault().getOrderApi().newCreateOrder(order).transform()
    }

    /**
     * showLoading defaults to true and is handed to RetrofitHelper.getDefault unchanged.
     */
    fun deleteOrder(orderId: String, showLoading: Boolean = true): Observable<BaseProtocol<Any>> {
        return RetrofitHelper.getDefault(showLoading).getOrderApi().deleteOrder(orderId).transform()
    }

    /**
     * status may be null and is copied onto the request as is, together with the page number and
     * size.
     */
    fun getList(pageNum: Int, pageSize: Int, status: Int?):
            Observable<BaseProtocol<OrderListResponse>> {
        val request = OrderListRequest().apply {
            this.pageNum = pageNum
            this.pageSize = pageSize
            this.status = status
        }
        return RetrofitHelper.getDefault(false).getOrderApi().getAppOrderList(request).transform()
    }

    /**
     * The orderId is wrapped in a one-entry map body and the reply is an OrderDetailProtocol.
     * getOrderDetail below instead sends the bare id and gets an OrderDetailResponse.
     */
    fun getDetail(orderId: String, showDialog: Boolean = true):
            Observable<BaseProtocol<OrderDetailProtocol>> {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        val requestBody = map.createRequestBody()
        return RetrofitHelper.getDefault(showDialog).getOrderApi().getDetail(requestBody).transform()
    }

    fun getOrderDetail(orderId: String, showDialog: Boolean = true):
            Observable<BaseProtocol<OrderDetailResponse>> {
        return RetrofitHelper.getDefault(showDialog).getOrderApi().getNewOrderDetail(orderId).transform()
    }

    /**
     * The current user's id is read from AccountManager at call time and sent next to the order
     * id, so a cancel depends on AccountManager already holding that user.
     */
    fun cancel(orderId: String): Observable<BaseProtocol<Any>> {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        val userId = AccountManager.getDefault().getUserId()
        map["userId"] = userId
        val requestBody = map.createRequestBody()
        return RetrofitHelper.getDefault().getOrderApi().cancel(requestBody).transform()
    }

    /**
     * cardId is optional: when it is null, JSONObject.put leaves bankCardId out of the body. type
     * defaults to 0.
     */
    fun getPayInfo(orderId: String, payMethod: Int, type: Int = 0, cardId: String?):
            Observable<BaseProtocol<AliPayProtocol>> {
        val json = JSONObject()
        json.put("payMethod", payMethod)
        json.put("orderId", orderId)
        json.put("bankCardId", cardId)
        json.put("type", type)
        val body = json.createRequestBody()
        return RetrofitHelper.getDefault().getOrderApi().getPayInfo(body).transform()
    }

    /**
     * type defaults to 4 when the caller gives none. The request goes to the API method named
     * queryPayStatue.
     */
    fun queryPayStatus(orderId: String, type: Int = 4): Observable<BaseProtocol<PayResultProtocol>> {
        val json = JSONObject()
        json.put("orderId", orderId)
        json.put("type", type)
        val body = json.createRequestBody()
        return RetrofitHelper.getDefault().getOrderApi().queryPayStatue(body).transform()
    }

    /**
     * The caller's orderType goes out under the key type, the same key that getPayInfo and
     * queryPayStatus use.
     */
    fun pay(orderId: String, orderType: Int): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        json.put("orderId", orderId)
        json.put("type", orderType)
        val body = json.createRequestBody()
        return RetrofitHelper.getDefault().getOrderApi().toPay(body).transform()
    }

    /**
     * Takes no arguments: tradeType and payMethod are fixed at 1 and 0 in every request.
     */
    fun queryServiceFee(): Observable<BaseProtocol<ServiceFeeProtocol>> {
        val json = JSONObject()
        json.put("tradeType", 1)
        json.put("payMethod", 0)
        val body = json.createRequestBody()
        return RetrofitHelper.getDefault().getOrderApi().queryServiceFee(body).transform()
    }

    fun getConferenceInfo(orderId: String): Observable<BaseProtocol<ConferenceInfoProtocol>> {
        val json = JSONObject()
        json.put("orderId", orderId)
        val body = json.createRequestBody()
        return RetrofitHelper.getDefault().getOrderApi().getConferenceInfo(body).transform()
    }

    /**
     * cityCode falls back to the fixed code 510100 when the caller passes none and is sent
     * unchanged. showLoading goes to RetrofitHelper as given.
     */
    fun getOrderTypeInfo(showLoading: Boolean = true, cityCode: String = "510100"):
            Observable<BaseProtocol<OrderTypeInfoProtocol>> {
        return RetrofitHelper.getDefault(showLoading).getOrderApi().getOrderTypeInfo(cityCode).transform()
    }

    fun getOrderInstallmentInfo(orderId: String): Observable<BaseProtocol<CreditInstallmentItem>> {
        return RetrofitHelper.getDefault().getOrderApi().getOrderInstallmentInfo(orderId).transform()
    }

    /**
     * orderId, num and plan are placed in the JSON body exactly as given, with no range check
     * here.
     */
    fun createInstallment(orderId: String, num: Int, plan: Int): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        json.put("orderId", orderId)
        json.put("num", num)
        json.put("plan", plan)
        val requestBody = json.createRequestBody()
        return RetrofitHelper.getDefault().getOrderApi().createInstallment(requestBody).transform()
    }

    /**
     * Only orderId and projectName are required. The other four fields default to empty strings,
     * and because they are non-null they are always present in the body, empty when not supplied.
     */
    fun fillProjectInfo(orderId: String, projectName: String, content: String = "",
                        name: String = "", idCard: String = "", phone: String = ""):
            Observable<BaseProtocol<ConditionResponse>> {
        val json = JSONObject()
        json.put("orderId", orderId)
        json.put("projectName", projectName)
        json.put("content", content)
        json.put("name", name)
        json.put("idCard", idCard)
        json.put("phone", phone)
        val requestBody = json.createRequestBody()
        return RetrofitHelper.getDefault().getOrderApi().fillProjectInfo(requestBody).transform()
    }

    /**
     * Fills an OrderPriceDescRequest with goodsId and type and passes that object straight to the
     * API method.
     */
    fun getOrderPriceDesc(goodsId: String, type: Int): Observable<BaseProtocol<OrderPriceDescResponse>> {
        val orderPriceDescRequest = OrderPriceDescRequest().apply {
            this.goodsId = goodsId
            this.type = type
        }
        return RetrofitHelper.getDefault().getOrderApi().getOrderPriceDesc(orderPriceDescRequest).transform()

    }

    /**
     * Passes the order id directly to the API method, the same way getOrderInstallmentInfo does.
     */
    fun confirmBusinessOrder(orderId: String): Observable<BaseProtocol<Any>> {
        return RetrofitHelper.getDefault().getOrderApi().confirmBusinessOrder(orderId).transform()
    }


}
