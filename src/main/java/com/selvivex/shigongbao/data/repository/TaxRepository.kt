package com.selvivex.shigongbao.data.repository

import com.selvivex.shigongbao.data.createRequestBody
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.TaxProtocol

import io.reactivex.Observable

import java.util.HashMap

/**
 * 税号
 *
 */
class TaxRepository private constructor() {

    companion object {

        /**
         * Read without the lock in getDefault, so it must stay volatile for the outer null check
         * to see a complete object.
         */
        @Volatile
        private var instance:TaxRepository? = null

        /**
         * Description: 获得单例对象
         *
         * @return [TaxRepository]
         */
        fun getDefault(): TaxRepository?{
            if (instance == null){
                synchronized(TaxRepository::class.java){
                    // Rechecked inside the lock so concurrent first calls still create just one
                    // repository.
                    if (instance == null){
                        instance = TaxRepository()
                    }
                }
            }
            // Only a new TaxRepository is ever assigned, so this is non-null here, though callers
            // still see a nullable type.
            return instance
        }

    }

    /**
     * 添加发票
     * @param companyName 公司名称  String
     * @param taxpayerIdNum 纳税人识别号   String
     * @param address 公司地址   String
     * @param phone  电话  String
     * @param bankName   开户银行  String
     * @param bankNo  银行卡号 String
     * @return Observable<BaseProtocol<Any>>
     */
    fun add(companyName: String, taxpayerIdNum: String, address: String, phone: String,bankName:String,bankNo:String): Observable<BaseProtocol<Any>>? {
        // Keys are the server field names. The address parameter is sent as registerAddress, and
        // invoiceStatus is always 0 for a new invoice.
        val map = HashMap<String, Any>().apply {
            set("companyName", companyName)
            set("taxpayerIdNum", taxpayerIdNum)
            set("registerAddress", address)
            set("phone", phone)
            set("bankName", bankName)
            set("bankNo", bankNo)
            set("invoiceStatus", 0)
        }
        val body = map.createRequestBody()
        return RetrofitHelper.getDefault().getTaxApi().add(body).transform()
    }

    /**
     * 获取发票
     *
     * @return Observable<BaseProtocol<TaxProtocol>>
     */
    fun get(): Observable<BaseProtocol<TaxProtocol>>? {

        return RetrofitHelper.getDefault().getTaxApi().get().transform()
    }

    /**
     * 获取发票
     *
     * @return Observable<BaseProtocol<TaxProtocol>>
     */
    fun getAllready(): Observable<BaseProtocol<TaxProtocol>>? {

        return RetrofitHelper.getDefault().getTaxApi().getAllready().transform()
    }

    /**
     * 删除某个发票
     *
     * @param invoiceId  发票ID
     * @return Observable<BaseProtocol<Any>>?
     */
    fun delete(invoiceId:String): Observable<BaseProtocol<Any>>? {
        // Only the invoiceId key is sent; the body carries no other fields.
        val map = HashMap<String, Any>().apply {
            set("invoiceId", invoiceId)
        }
        val body = map.createRequestBody()
        return RetrofitHelper.getDefault().getTaxApi().delete(body).transform()
    }

    /**
     * 更新发票信息
     * @param companyName String
     * @param taxpayerIdNum String
     * @param invoiceId String
     * @param invoiceStatus Int
     * @param phone String
     * @param registerAddress String
     * @param bankName String
     * @param bankNo String
     * @return Observable<BaseProtocol<Any>>?
     */
    fun update(
        companyName: String,
        taxpayerIdNum: String,
        invoiceId: String,
        invoiceStatus: Int,
        phone: String,
        registerAddress: String,
        bankName: String,
        bankNo: String
    ): Observable<BaseProtocol<Any>>? {
        // Unlike add, invoiceStatus comes from the caller, and all eight fields are sent even when
        // unchanged.
        val map = HashMap<String, Any>().apply {
            set("companyName", companyName)
            set("taxpayerIdNum", taxpayerIdNum)
            set("invoiceId", invoiceId)
            set("invoiceStatus", invoiceStatus)
            set("phone", phone)
            set("registerAddress", registerAddress)
            set("bankName", bankName)
            set("bankNo", bankNo)
        }

        val body = map.createRequestBody()
        return RetrofitHelper.getDefault().getTaxApi().update(body).transform()
    }

}
