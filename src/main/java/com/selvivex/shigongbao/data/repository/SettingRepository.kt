/*
 * Keeps a single lazily created instance, made under double-checked locking in getDefault(), that
 * sends push-setting updates through RetrofitHelper's setting API.
 */
package com.selvivex.shigongbao.data.repository

import com.selvivex.shigongbao.bean.PushSetRequest
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.protocol.BaseProtocol

import io.reactivex.Observable

class SettingRepository private constructor() {

    companion object {
        /**
         * Volatile so the instance written inside the lock is visible to threads that read it
         * without locking.
         */
        @Volatile
        private var instance: SettingRepository? = null

        fun getDefault(): SettingRepository? {
            if (instance == null) {
                synchronized(SettingRepository::class.java) {
                    if (instance == null) {
                        instance = SettingRepository()
                    }
                }
            }
            return instance
        }
    }


    /**
     * 修改推送设置
     * @param pushSetRequest 修改推送设置请求
     * @return Observable<BaseProtocol<Any>>
     */
    fun updatePushSetting(pushSetRequest: PushSetRequest):Observable<BaseProtocol<Any>>?{
        // Sends the whole request object, and calls getDefault() with no argument, so that
        // method's default applies.
        return RetrofitHelper.getDefault()
            .getSettingApi()
            .updatePushSetting(pushSetRequest)
            .transform()
    }
}
