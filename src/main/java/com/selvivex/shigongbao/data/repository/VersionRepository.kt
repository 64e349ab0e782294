/*
 * Wraps two version API calls, an update check and indexLog, in a lazily created singleton. It
 * uses the same double-checked locking as UserRepository and returns each call's transform()
 * result as an Observable.
 */
package com.selvivex.shigongbao.data.repository

import com.selvivex.shigongbao.data.createRequestBody
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.VersionProtocol

import io.reactivex.Observable

class VersionRepository private constructor() {
    companion object {
        @Volatile
        private var instance: VersionRepository? = null

        @get:JvmName("defaultInstance") val default get() = getDefault()

        fun getDefault(): VersionRepository {
            if (instance == null) {
                synchronized(VersionRepository::class.java) {
                    if (instance == null) {
                        instance = VersionRepository()
                    }
                }
            }
            return instance!!
        }
    }

    fun update(): Observable<BaseProtocol<VersionProtocol>> {
        val parameter = hashMapOf<String, Any>()
        // appType is fixed at 0 for every update check.
        parameter["appType"] = 0
        return RetrofitHelper.getDefault().getVersionApi().update(parameter.createRequestBody())
            .transform()
    }

    fun indexLog(version: String): Observable<BaseProtocol<Any>> {
        // The version string is passed straight through, and no request body is built.
        return RetrofitHelper.getDefault().getVersionApi().indexLog(version).transform()
    }
}
