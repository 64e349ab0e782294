/*
 * Provides the coupon-list request through a lazily created, double-checked singleton; unlike the
 * other repositories it has no default property, so callers use getDefault().
 */
package com.selvivex.shigongbao.data.repository

import com.selvivex.shigongbao.data.createRequestBody
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.CouponProtocol
import io.reactivex.Observable
import org.json.JSONException
import org.json.JSONObject

class CouponRepository private constructor() {
    companion object {
        @Volatile
        private var instance: CouponRepository? = null

        fun getDefault(): CouponRepository {
            if (instance != null) {
                return instance!!
            }
            synchronized(CouponRepository::class.java) {
                if (instance == null) {
                    instance = CouponRepository()
                }
            }
            return instance!!
        }
    }


    /*获取优惠券*/
    @Throws(JSONException::class)
    fun getCouponList(amount: Double, showUsed: Boolean): Observable<BaseProtocol<List<CouponProtocol>>> {
        // put(String, double) throws JSONException when amount is NaN or infinite, which is why
        // the method declares it; e.g. amount 0.0/0.0 fails here before any request body is built.
        val params = JSONObject()
        params.put("amount", amount)
        params.put("showUsed", showUsed)
        val requestBody = params.createRequestBody()
        return RetrofitHelper.getDefault().getCouponApi().getCouponList(requestBody)
            .transform()
    }
}
