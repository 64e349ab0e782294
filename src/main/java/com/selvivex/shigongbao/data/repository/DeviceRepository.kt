/*
 * Builds request bodies for device, category, goods and work-record calls, and returns the
 * Observable from the matching deviceApi method after passing it through transform. Most methods
 * fill a JSONObject and turn it into a body with createRequestBody. getGoodsList passes a
 * GoodsListRequest object instead, and getTransport passes an empty map. Some calls use
 * RetrofitHelper.getDefault(false) and others getDefault() with no argument. The class keeps no
 * state between calls, so they can run in any order, and one shared instance is reached through
 * getDefault or default.
 */
package com.selvivex.shigongbao.data.repository

import com.selvivex.shigongbao.data.createRequestBody
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.module.main.product.model.GoodsListRequest
import com.selvivex.shigongbao.module.main.product.model.GoodsListResponse
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.ConferenceInfoProtocol
import com.selvivex.shigongbao.protocol.DeviceOwnerInfoProtocol
import com.selvivex.shigongbao.protocol.DeviceProtocol
import com.selvivex.shigongbao.protocol.MachineProtocol
import com.selvivex.shigongbao.protocol.MachineTypeProtocol
import com.selvivex.shigongbao.protocol.WorkRecordDetailProtocol
import com.selvivex.shigongbao.protocol.WorkRecordListProtocol
import com.selvivex.shigongbao.protocol.WorkTimeInfoProtocol

import io.reactivex.Observable

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class DeviceRepository private constructor() {
    /**
     * Sends pid to deviceApi.getSecCategory and always asks for page 1 with up to 30 items.
     * org.json removes a key whose value is null, so passing cityCode = null leaves cityCode out
     * of the body, while leaving the argument off sends "510100".
     */
    fun getFstCategory(pid: String, cityCode: String? = "510100"): Observable<BaseProtocol<MachineTypeProtocol>> {
        val json = JSONObject()
        json.put("pid", pid)
        json.put("pageNum", 1)
        json.put("pageSize", 30)
        json.put("cityCode", cityCode)
        return RetrofitHelper.getDefault(false).deviceApi
                .getSecCategory(json.createRequestBody())
                .transform()
    }

    /**
     * Works like getFstCategory but is keyed by categoryPath and sends no cityCode, and again only
     * the first 30 results are requested.
     */
    fun getLastCategory(categoryPath: String): Observable<BaseProtocol<MachineProtocol>> {
        val json = JSONObject()
        json.put("categoryPath", categoryPath)
        json.put("pageNum", 1)
        json.put("pageSize", 30)
        return RetrofitHelper.getDefault(false).deviceApi
                .getLastCategory(json.createRequestBody())
                .transform()
    }

    /**
     * Uses a GoodsListRequest object rather than a JSONObject. cityCode is non-null here, so it is
     * set on every call.
     */
    fun getGoodsList(categoryPath: String, cityCode: String = "510100"): Observable<BaseProtocol<GoodsListResponse>> {
        val request = GoodsListRequest()
        request.categoryPath = categoryPath
        request.pageNum = 1
        request.pageSize = 30
        request.cityCode = cityCode
        return RetrofitHelper.getDefault(false).deviceApi
                .getGoodsList(request)
                .transform()
    }

    /**
     * Each read of transport calls getTransport and so returns a new Observable. The JvmName is
     * needed because the property's default JVM getter would be named getTransport, which would
     * clash with the function below.
     */
    @get:JvmName("transportObservable") val transport get() = getTransport()

    fun getTransport(): Observable<BaseProtocol<Double>> {
        // The body is built from an empty HashMap, so this request carries no parameters.
        return RetrofitHelper.getDefault().deviceApi
                .getTransport(HashMap<String, Any>().createRequestBody())
                .transform()
    }

    fun bindDevice(phone: String, deviceCategory: String, deviceTag: String): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        json.put("phone", phone)
        json.put("deviceCategory", deviceCategory)
        json.put("deviceTag", deviceTag)
        return RetrofitHelper.getDefault().deviceApi.bindDevice(json.createRequestBody()).transform()
    }

    /**
     * Unlike the category calls, the page number comes from the caller, while the page size stays
     * fixed at 10.
     */
    fun getDeviceList(pageNum: Int): Observable<BaseProtocol<DeviceProtocol>> {
        val json = JSONObject()
        json.put("pageNum", pageNum)
        json.put("pageSize", 10)
        return RetrofitHelper.getDefault(false).deviceApi.getDeviceList(json.createRequestBody()).transform()
    }

    /**
     * deleteDevice and removeDevice send the same one-key body and differ only in the deviceApi
     * method they call.
     */
    fun deleteDevice(associateId: String): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        json.put("associateId", associateId)
        return RetrofitHelper.getDefault().deviceApi.deleteDevice(json.createRequestBody()).transform()
    }

    fun removeDevice(associateId: String): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        json.put("associateId", associateId)
        return RetrofitHelper.getDefault().deviceApi.removeDevice(json.createRequestBody()).transform()
    }

    /**
     * Both ids go in one body, and the result is read as a Long.
     */
    fun getWorkTime(associateId: String, conferenceId: String): Observable<BaseProtocol<Long>> {
        val json = JSONObject()
        json.put("associateId", associateId)
        json.put("conferenceId", conferenceId)
        return RetrofitHelper.getDefault().deviceApi.getWorkTime(json.createRequestBody()).transform()
    }

    fun getRelevanceInfo(associateId: String): Observable<BaseProtocol<ConferenceInfoProtocol>> {
        val json = JSONObject()
        json.put("associateId", associateId)
        return RetrofitHelper.getDefault().deviceApi.getRelevanceInfo(json.createRequestBody()).transform()
    }

    fun workRecordDetail(associateId: String, createDate: String): Observable<BaseProtocol<WorkRecordDetailProtocol>> {
        val json = JSONObject()
        json.put("associateId", associateId)
        json.put("createDate", createDate)
        return RetrofitHelper.getDefault().deviceApi
                .workRecordDetail(json.createRequestBody()).transform()
    }

    fun workRecordList(associateId: String): Observable<BaseProtocol<List<WorkRecordListProtocol>>> {
        val json = JSONObject()
        json.put("associateId", associateId)
        return RetrofitHelper.getDefault().deviceApi
                .workRecordList(json.createRequestBody()).transform()
    }

    fun getDeviceOwnerInfo(associateId: String): Observable<BaseProtocol<DeviceOwnerInfoProtocol>> {
        val json = JSONObject()
        json.put("associateId", associateId)
        return RetrofitHelper.getDefault().deviceApi
                .getDeviceOwnerInfo(json.createRequestBody()).transform()
    }

    @Throws(JSONException::class)
    fun getWorkInfo(createDate: String, deviceUserId: String): Observable<BaseProtocol<WorkTimeInfoProtocol>> {
        val json = JSONObject()
        json.put("createDate", createDate)
        json.put("associateId", deviceUserId)
        return RetrofitHelper.getDefault().deviceApi
                .getWorkInfo(json.createRequestBody()).transform()
    }

    companion object {
        @Volatile private var instance: DeviceRepository? = null

        /**
         * The JvmName keeps this getter from clashing with getDefault on the JVM, and each read
         * delegates to getDefault.
         */
        @get:JvmName("defaultInstance") val default get() = getDefault()

        /**
         * Uses double-checked locking. The outer check skips the lock once the instance exists,
         * and the inner check stops a thread that waited on the lock from building a second
         * instance. instance is only ever assigned here and never reset, so the !! below cannot
         * meet null.
         */
        fun getDefault(): DeviceRepository {
            if (instance == null) {
                synchronized(DeviceRepository::class.java) {
                    if (instance == null) {
                        instance = DeviceRepository()
                    }
                }
            }
            return instance!!
        }
    }
}
