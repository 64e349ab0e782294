/*
 * Wraps the address endpoints in a lazily created singleton. Each method packs its arguments into
 * a request, either a JSON body built by createRequestBody or a CityRequest object passed through.
 * It calls the matching getAddressApi method on RetrofitHelper.getDefault and returns the result
 * after transform as an Observable. The repository holds no state beyond its one instance.
 */
package com.selvivex.shigongbao.data.repository

import com.hyphenate.easeui.protocol.EaseCommonAddressProtocol
import com.selvivex.shigongbao.bean.CityBean
import com.selvivex.shigongbao.bean.CityRequest
import com.selvivex.shigongbao.bean.ServiceCityListResponse
import com.selvivex.shigongbao.data.createRequestBody
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.protocol.BaseProtocol
import io.reactivex.Observable
import org.json.JSONObject

class AddressRepository private constructor() {
    companion object {
        /**
         * Volatile so a thread taking the unlocked fast path in getDefault sees the instance
         * another thread wrote.
         */
        @Volatile
        private var instance: AddressRepository? = null

        /**
         * Lets Java callers reach the singleton as defaultInstance(); each read just delegates to
         * getDefault.
         */
        @get:JvmName("defaultInstance") val default get() = getDefault()

        fun getDefault(): AddressRepository {
            if (instance != null) {
                return instance!!
            }
            // Double-checked: the lock is taken only while instance is still null, and the check
            // is repeated inside it, so two threads racing here create only one AddressRepository.
            synchronized(AddressRepository::class.java) {
                if (instance == null) {
                    instance = AddressRepository()
                }
            }
            return instance!!
        }
    }

    /**
     * showLoading defaults to true here, unlike getCityByGps, and is passed straight to
     * RetrofitHelper.getDefault.
     */
    fun getAddressList(showLoading: Boolean = true):
            Observable<BaseProtocol<List<EaseCommonAddressProtocol>>> {
        return RetrofitHelper.getDefault(showLoading).getAddressApi().getAddressList()
            .transform()
    }

    fun addAddress(
        province: String, city: String, area: String, fullAddress: String,
        projectName: String, latitude: String, longitude: String
    ): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        json.put("province", province)
        json.put("city", city)
        json.put("area", area)
        json.put("fullAddress", fullAddress)
        json.put("projectName", projectName)
        json.put("latitude", latitude)
        json.put("longitude", longitude)
        val requestBody = json.createRequestBody()
        return RetrofitHelper.getDefault().getAddressApi().addAddress(requestBody)
            .transform()
    }

    fun changeAddress(
        projectId: String?, province: String?, city: String?, area: String?, fullAddress: String?,
        projectName: String?, latitude: String?, longitude: String?
    ): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        // On org.json, put with a null value removes the key, so a null argument is left out of
        // the body rather than sent as null; e.g. only projectId and city set gives a body with
        // just those two keys.
        json.put("projectId", projectId)
        json.put("province", province)
        json.put("city", city)
        json.put("area", area)
        json.put("fullAddress", fullAddress)
        json.put("projectName", projectName)
        json.put("latitude", latitude)
        json.put("longitude", longitude)
        val requestBody = json.createRequestBody()
        return RetrofitHelper.getDefault().getAddressApi().changeAddress(requestBody)
            .transform()
    }

    fun deleteAddress(projectId: String): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        json.put("projectId", projectId)
        val requestBody = json.createRequestBody()
        return RetrofitHelper.getDefault().getAddressApi().deleteAddress(requestBody)
            .transform()
    }

    fun getServiceCity(): Observable<BaseProtocol<ServiceCityListResponse>> {
        return RetrofitHelper.getDefault().getAddressApi().getServiceCity()
            .transform()
    }

    /**
     * Sends the given CityRequest as is instead of a JSON built here; showLoading defaults to
     * false.
     */
    fun getCityByGps(
        city: CityRequest,
        showLoading: Boolean = false
    ): Observable<BaseProtocol<CityBean>> {
        return RetrofitHelper.getDefault(showLoading).getAddressApi().getCityByGps(city)
            .transform()
    }
}
