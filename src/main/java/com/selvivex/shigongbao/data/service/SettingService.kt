/*
 * Declares the single Retrofit POST that saves push-notification settings, serializing the
 * PushSetRequest through the converter registered on the Retrofit instance.
 */
package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.bean.PushSetRequest
import com.selvivex.shigongbao.protocol.BaseProtocol

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface SettingService {

    /**
     * 保存推送设置
     */
    @Headers("token:true")
    @POST("/app/v1/setting/notify")
    fun updatePushSetting(@Body request: PushSetRequest): Observable<Response<BaseProtocol<Any>>>
}
