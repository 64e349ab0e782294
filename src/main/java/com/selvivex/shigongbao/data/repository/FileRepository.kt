/*
 * Uploads one image file as a multipart part through fileApi and returns the transformed
 * Observable. A single shared instance is obtained through getDefault or default.
 */
package com.selvivex.shigongbao.data.repository

import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.FileProtocol

import io.reactivex.Observable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FileRepository private constructor() {
    /**
     * The part is named fileName and carries file.name as its filename. The media type is
     * image/jpg whatever the file's extension. OkHttp reads the file's bytes when the body is
     * written, not when this method runs.
     */
    fun upLoadPicture(file: File):Observable<BaseProtocol<FileProtocol>>{
        val requestBody = RequestBody.create(MediaType.parse("image/jpg"), file)
        val body = MultipartBody.Part.createFormData("fileName", file.name,requestBody)
        val fileService = RetrofitHelper.getDefault().fileApi
        return fileService.upLoadFile(body).transform()
    }

    companion object {
        @Volatile
        private var INSTANCE:FileRepository? = null
        @get:JvmName("defaultInstance") val default get() = getDefault()

        /**
         * Uses the same double-checked locking as the other repositories, with INSTANCE assigned
         * only inside the lock.
         */
        fun getDefault(): FileRepository {
            if (INSTANCE == null) {
                synchronized(FileRepository::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = FileRepository()
                    }
                }
            }
            return INSTANCE!!

        }
    }
}
