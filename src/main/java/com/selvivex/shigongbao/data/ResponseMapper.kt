/*
 * Maps a Retrofit Response to an Observable that either emits the body or fails. Status codes
 * starting with "2" are judged by the body's BaseProtocol code: 0 emits the body, 16 or 28 raise
 * InvalidLoginException, and any other code raises BusinessException. A 5xx status raises
 * BusinessException with a fixed text. Any other status reads a message from the error body. Every
 * branch dismisses the global loading dialog first.
 */
package com.selvivex.shigongbao.data

import com.google.gson.Gson
import com.selvivex.shigongbao.data.retrofit.exception.BusinessException
import com.selvivex.shigongbao.data.retrofit.exception.InvalidLoginException
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.widget.loading.GlobalLoading

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import retrofit2.Response

internal class ResponseMapper<T> : Function<Response<T>, ObservableSource<out T>> {
    override fun apply(response: Response<T>): ObservableSource<out T> = when {
        response.code().toString().startsWith("2") -> {
            // A null body or one that is not a BaseProtocol throws here, and flatMap delivers that
            // as an error.
            val baseProtocol = response.body() as BaseProtocol<*>
            when (baseProtocol.code) {
                // apply runs the dismiss on the mapper itself, and run then makes the Observable
                // the value of the branch.
                0 -> apply {
                    GlobalLoading.getInstances().dismiss()
                }.run { Observable.just(response.body()!!) }
                16, 28 -> apply {
                    GlobalLoading.getInstances().dismiss()
                }.run { Observable.error<T>(InvalidLoginException(baseProtocol.message)) }
                else -> apply {
                    GlobalLoading.getInstances().dismiss()
                }.run { Observable.error<T>(BusinessException(baseProtocol.message)) }
            }
        }
        response.code().toString().startsWith("5") -> {
            GlobalLoading.getInstances().dismiss()
            Observable.error<T>(BusinessException(response.code(), "服务不可用"))
        }
        else -> {
            var errMessage: String
            var errCode: Int
            try {
                GlobalLoading.getInstances().dismiss()
                val errorJson = response.errorBody()?.string()
                val errorProtocol = Gson().fromJson(errorJson, BaseProtocol::class.java)
                // An empty body message falls back to the HTTP reason phrase. A null error body
                // makes fromJson return null, so reading message throws and the catch below sets
                // code -1.
                errMessage = errorProtocol.message.takeIf {
                    it.isNotEmpty()
                } ?: response.message()
                errCode = response.code()
            } catch (e: Exception) {
                errCode = -1
                errMessage = e.message ?: "出错啦"
            }
            Observable.error<T>(BusinessException(errCode, errMessage))
        }
    }
}
