/*
 * Declares the multipart upload of one file to the attachment endpoint, returning the FileProtocol
 * the server reports inside BaseProtocol.
 */
package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.FileProtocol

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface FileService {

    /**
     * 上传文件
     */
    @Headers("token:true")
    @Multipart
    @POST("/attachment/upload")
    fun upLoadFile(@Part file: MultipartBody.Part): Observable<Response<BaseProtocol<FileProtocol>>>
}
