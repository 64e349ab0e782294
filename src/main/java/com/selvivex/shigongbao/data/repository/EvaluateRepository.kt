/*
 * Wraps the evaluation endpoints of evaluateApi, and each method returns an Observable passed
 * through transform. The calls that take one orderId build a JSONObject, addEvaluate serializes a
 * request object with Gson, and getEvaluateTabList sends no body. One shared instance comes from
 * getDefault or default.
 */
package com.selvivex.shigongbao.data.repository

import com.google.gson.Gson
import com.selvivex.shigongbao.data.createRequestBody
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.CheckEvaluateProtocol
import com.selvivex.shigongbao.protocol.EvaluateTabListProtocol
import com.selvivex.shigongbao.protocol.req.AddEvaluateReqProtocol

import io.reactivex.Observable

import org.json.JSONObject

class EvaluateRepository private constructor() {

    /**
     * The four arguments are packed into AddEvaluateReqProtocol and turned into a JSON string by
     * Gson. The body's keys therefore follow how Gson serializes that class, and messageIds
     * becomes a JSON array, for example [1, 2].
     */
    fun addEvaluate(beCommentedUserId:String,labelType:Int,messageIds:Array<Int>,orderId:String):Observable<BaseProtocol<Any>>{
        val reqProtocol = AddEvaluateReqProtocol(beCommentedUserId,labelType,messageIds,orderId)
        val json = Gson().toJson(reqProtocol)
        return RetrofitHelper.getDefault().evaluateApi.addEvaluate(json.createRequestBody()).transform()
    }

    fun checkEvaluate(orderId: String) :Observable<BaseProtocol<CheckEvaluateProtocol>>{
        val json = JSONObject()
        json.put("orderId",orderId)
        return RetrofitHelper.getDefault().evaluateApi.checkEvaluate(json.createRequestBody()).transform()
    }

    /**
     * The JvmName avoids a JVM clash with getEvaluateTabList, and each read returns a fresh
     * Observable.
     */
    @get:JvmName("evaluateTabListObservable") val evaluateTabList get() = getEvaluateTabList()

    fun getEvaluateTabList() :Observable<BaseProtocol<List<EvaluateTabListProtocol>>>{
        return RetrofitHelper.getDefault().evaluateApi.getEvaluateTabList().transform()
    }

    /**
     * Sends the same body shape as checkEvaluate but to a different endpoint, with a Boolean
     * result.
     */
    fun getEvaluateStatus(orderId: String) :Observable<BaseProtocol<Boolean>>{
        val json = JSONObject()
        json.put("orderId",orderId)
        return RetrofitHelper.getDefault().evaluateApi.getEvaluateStatus(json.createRequestBody()).transform()
    }

    companion object {
        @Volatile
        private var INSTANCE: EvaluateRepository? = null
        @get:JvmName("defaultInstance") val default get() = getDefault()

        /**
         * Uses the same double-checked locking on the class object as DeviceRepository. INSTANCE
         * is assigned only here, so once set it stays set.
         */
        fun getDefault(): EvaluateRepository {
            if (INSTANCE == null) {
                synchronized(EvaluateRepository::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = EvaluateRepository()
                    }
                }
            }
            return INSTANCE!!

        }
    }
}
