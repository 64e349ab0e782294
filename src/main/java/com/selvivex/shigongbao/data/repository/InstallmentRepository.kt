/*
 * Builds JSON bodies for the installment calls and returns each installmentApi Observable passed
 * through transform. getInstallment is the only call here without a body. The other methods put
 * their arguments into a JSONObject and send it with createRequestBody. No state is kept between
 * calls, and one shared instance is reached through getDefault or default.
 */
package com.selvivex.shigongbao.data.repository

import com.selvivex.shigongbao.data.createRequestBody
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.module.installment.model.ConditionResponse
import com.selvivex.shigongbao.module.installment.model.ESignResponse
import com.selvivex.shigongbao.module.installment.model.InstallmentModel
import com.selvivex.shigongbao.module.installment.model.Month
import com.selvivex.shigongbao.protocol.AliPayProtocol
import com.selvivex.shigongbao.protocol.BaseProtocol

import io.reactivex.Observable

import org.json.JSONException
import org.json.JSONObject

class InstallmentRepository private constructor() {
    fun getInstallment(): Observable<BaseProtocol<InstallmentModel>> {
        return RetrofitHelper.getDefault().installmentApi.getInstallment().transform()
    }

    /**
     * monthDate is passed through exactly as given, and its format is not checked here.
     */
    fun getInstallmentByMonth(monthDate:String): Observable<BaseProtocol<Month>> {
        val json = JSONObject()
        json.put("monthDate",monthDate)
        return RetrofitHelper.getDefault().installmentApi
                .getInstallmentByMonth(json.createRequestBody())
                .transform()
    }

    @Throws(JSONException::class)
    fun payCurrentRepay(payMethod: Int, detailId: String,bankCardId:String="",code:String="") : Observable<BaseProtocol<AliPayProtocol>> {
        val json = JSONObject()
        json.put("bankCardId",bankCardId)
        json.put("code",code)
        json.put("detailId",detailId)
        json.put("payMethod",payMethod)
        return RetrofitHelper.getDefault().installmentApi.payCurrentRepay(json.createRequestBody()).transform()
    }

    /**
     * orderId defaults to an empty string and, like name and idNo, is always written into the
     * body.
     */
    fun createPersonalAccount(name: String, idNo: String, orderId: String = ""): Observable<BaseProtocol<ESignResponse>> {
        val json = JSONObject()
        json.put("name",name)
        json.put("idNo",idNo)
        json.put("orderId",orderId)
        return RetrofitHelper.getDefault().installmentApi.createPersonalAccount(json.createRequestBody()).transform()
    }

    /**
     * Sends a one-key body holding the orderId.
     */
    fun checkPayCondition(orderId:String): Observable<BaseProtocol<ConditionResponse>>{
        val json = JSONObject()
        json.put("orderId",orderId)
        return RetrofitHelper.getDefault().installmentApi.checkPayCondition(json.createRequestBody()).transform()
    }

    companion object {
        @Volatile
        private var INSTANCE:InstallmentRepository? = null
        @get:JvmName("defaultInstance") val default get() = getDefault()

        /**
         * The inner null check inside synchronized ensures that only one InstallmentRepository is
         * constructed, even if several threads reach this method at once before INSTANCE is set.
         */
        fun getDefault(): InstallmentRepository {
            if (INSTANCE == null) {
                synchronized(InstallmentRepository::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = InstallmentRepository()
                    }
                }
            }
            return INSTANCE!!

        }
    }
}
