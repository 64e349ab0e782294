/*
 * Wraps the company, business-licence and collected-service endpoints in a lazily created
 * singleton with the same double-checked getDefault as the other repositories. Each method turns
 * its arguments into a request: a JSON body from createRequestBody over a HashMap or JSONObject,
 * or a plain string map. It then calls the matching getCompanyApi method and returns it after
 * transform as an Observable. getList and getDetail pass showLoading = false; the other calls use
 * RetrofitHelper.getDefault() with no argument.
 */
package com.selvivex.shigongbao.data.repository

import com.selvivex.shigongbao.data.createRequestBody
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.CollectedListProtocol
import com.selvivex.shigongbao.protocol.CompanyAuthProtocol
import com.selvivex.shigongbao.protocol.CompanyDetailProtocol
import com.selvivex.shigongbao.protocol.ServiceInfoProtocol
import io.reactivex.Observable
import org.json.JSONObject

class CompanyRepository private constructor() {
    companion object {
        /**
         * Volatile so the unlocked read in getDefault sees an instance written under the lock by
         * another thread.
         */
        @Volatile
        private var instance: CompanyRepository? = null

        @get:JvmName("defaultInstance") val default get() = getDefault()

        fun getDefault(): CompanyRepository {
            if (instance != null) {
                return instance!!
            }
            synchronized(CompanyRepository::class.java) {
                if (instance == null) {
                    instance = CompanyRepository()
                }
            }
            return instance!!
        }
    }

    /**
     * Argument names differ from the keys sent: name goes out as companyName, legalPerson as name,
     * and fileId as businessLicenseUrl.
     */
    fun addCompany(
        name: String, legalPerson: String, address: String, code: String, amount: String,
        fileId: String,
    ): Observable<BaseProtocol<Any>> {
        val map = HashMap<String, Any>()
        map["businessLicenseUrl"] = fileId
        map["companyName"] = name
        map["name"] = legalPerson
        map["creditCode"] = code
        map["registerAddress"] = address
        map["registeredAmount"] = amount
        val requestBody = map.createRequestBody()
        return RetrofitHelper.getDefault().getCompanyApi().add(requestBody).transform()
    }

    /**
     * Sends the same keys as addCompany plus companyId; when the caller omits companyId, its
     * default is still written into the body under that key.
     */
    fun updateCompany(
        companyId: String = "",
        companyName: String,
        name: String,
        address: String,
        code: String,
        amount: String,
        businessLicenseUrlId: String,
    ): Observable<BaseProtocol<Any>> {
        val map = HashMap<String, Any>()
        map["companyId"] = companyId
        map["businessLicenseUrl"] = businessLicenseUrlId
        map["companyName"] = companyName
        map["name"] = name
        map["creditCode"] = code
        map["registerAddress"] = address
        map["registeredAmount"] = amount
        val requestBody = map.createRequestBody()
        return RetrofitHelper.getDefault().getCompanyApi().update(requestBody).transform()
    }

    /**
     * Paging values go in as numbers, and currentPage is sent under the key pageNum.
     */
    fun getList(currentPage: Int, pageSize: Int):
            Observable<BaseProtocol<CompanyAuthProtocol>> {
        val map = HashMap<String, Any>()
        map["pageNum"] = currentPage
        map["pageSize"] = pageSize
        val requestBody = map.createRequestBody()
        return RetrofitHelper.getDefault(showLoading = false).getCompanyApi().getList(requestBody)
            .transform()
    }

    /**
     * Exposed to Java as detailObservable(); each read calls getDetail again, so nothing is cached
     * between reads.
     */
    @get:JvmName("detailObservable") val detail get() = getDetail()

    fun getDetail(): Observable<BaseProtocol<CompanyDetailProtocol>> {
        return RetrofitHelper.getDefault(showLoading = false).getCompanyApi().getDetail()
            .transform()
    }

    fun getServiceInfo(userId: String): Observable<BaseProtocol<ServiceInfoProtocol>> {
        val json = JSONObject()
        json.put("userId", userId)
        val requestBody = json.createRequestBody()
        return RetrofitHelper.getDefault().getCompanyApi().getServiceInfo(requestBody)
            .transform()
    }

    fun getCollectedServices(pageNum: Int, pageSize: Int): Observable<BaseProtocol<CollectedListProtocol>> {
        // Unlike the other calls, the paging values become strings and are handed to the API as a
        // map, not a JSON body; e.g. pageNum 2, pageSize 20 gives {pageNum="2", pageSize="20"}.
        val params = mapOf("pageNum" to pageNum.toString(),"pageSize" to pageSize.toString())
        return RetrofitHelper.getDefault().getCompanyApi().getCollectedServices(params)
            .transform()
    }

    /**
     * deleteCollectedService and collectBusiness send the same one-key body with businessId and
     * differ only in the endpoint called.
     */
    fun deleteCollectedService(businessId: String): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        json.put("businessId", businessId)
        val requestBody = json.createRequestBody()
        return RetrofitHelper.getDefault().getCompanyApi().deleteCollectedService(requestBody)
            .transform()
    }

    fun collectBusiness(businessId: String): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        json.put("businessId", businessId)
        val requestBody = json.createRequestBody()
        return RetrofitHelper.getDefault().getCompanyApi().collectBusiness(requestBody)
            .transform()
    }

}
