/*
 * Helpers for Retrofit and RxJava calls. transform unwraps a Response through ResponseMapper,
 * doing the work on the io scheduler and delivering results on the main thread. The
 * createRequestBody overloads turn a map, JSONObject or string into a JSON request body.
 * interceptError turns any failure into a display message and dismisses the global loading dialog;
 * showAPIError shows that message as a toast, and printAPIError only logs it.
 */
package com.selvivex.shigongbao.data

import android.app.Activity

import com.selvivex.shigongbao.utils.NetWorkUtils
import com.selvivex.library.utils.SharePreferenceUtils
import com.selvivex.library.utils.ToastUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.data.retrofit.exception.BusinessException
import com.selvivex.shigongbao.data.retrofit.exception.InvalidLoginException
import com.selvivex.shigongbao.module.login.LoginActivity
import com.selvivex.shigongbao.utils.ActivityUtil
import com.selvivex.shigongbao.widget.loading.GlobalLoading
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.SocketTimeoutException

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Response

/**
 * Network extension
 */
fun <T> transform(observable: Observable<Response<T>>): Observable<T> =
        observable.flatMap(ResponseMapper<T>()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

/**
 * JvmName is needed because this extension and the top-level transform would otherwise compile to
 * the same static signature.
 */
@JvmName("transformResponse") fun <T> Observable<Response<T>>.transform(): Observable<T> = transform(this)

//HashMap转成RequestBody形式提交
fun createRequestBody(requestParams: HashMap<*, *>?): RequestBody =
        RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                JSONObject(requestParams).toString())

fun createRequestBody(requestParams: JSONObject): RequestBody =
        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestParams.toString())

fun createRequestBody(requestParams: String): RequestBody =
        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestParams)

/**
 * Copies the map into a HashMap so that the nullable HashMap overload does the JSON conversion.
 */
fun Map<*, *>.createRequestBody(): RequestBody = createRequestBody(HashMap(this))

/**
 * The JvmName values on these two extensions keep their JVM signatures apart from the top-level
 * overloads that take the same parameter type.
 */
@JvmName("createJsonRequestBody") fun JSONObject.createRequestBody(): RequestBody = createRequestBody(requestParams = this)

@JvmName("createStringRequestBody") fun String.createRequestBody(): RequestBody = createRequestBody(requestParams = this)


/**
 * Branches are tried in order, so a missing connection wins over every exception type: a
 * BusinessException raised while offline still yields no_net. Later branches use the exception's
 * own message when it is non-empty and a string resource otherwise.
 */
fun interceptError(throwable: Throwable, activity: Activity?): String {
    val error: String? = when {
        !NetWorkUtils.isNetConnected(activity) ->
            activity?.getString(R.string.no_net)
        throwable is BusinessException -> {
            if (!throwable.message.isNullOrEmpty()) {
                throwable.message
            } else {
                activity?.getString(R.string.request_error)
            }
        }
        // The message is chosen first, then apply clears the saved "token" preference and opens
        // LoginActivity, but only when an activity is given; the message itself is returned
        // unchanged.
        throwable is InvalidLoginException -> {
            (if (throwable.message.isNullOrEmpty()) {
                activity?.getString(R.string.login_invalid)
            } else
                throwable.message).apply {
                SharePreferenceUtils.remove(activity, "token")
                activity?.let { ActivityUtil.startActivityWithLoginStatus(it, LoginActivity::class.java) }
            }
        }
        throwable is SocketTimeoutException -> {
            activity?.getString(R.string.net_time_out)
        }
        throwable.message.isNullOrEmpty() ->
            activity?.getString(R.string.system_error)
        else ->
            throwable.message
    }
    //停止loading框
    GlobalLoading.getInstances().dismiss()
    return error!!
}

@JvmName("interceptErrorOf") fun Throwable.interceptError(activity: Activity?): String = interceptError(throwable = this, activity = activity)

fun showAPIError(activity: Activity?, t: Throwable) {
    // The stack trace is printed before the message is worked out, so a failure inside
    // interceptError still leaves the original trace in the log.
    t.printStackTrace()
    ToastUtils.showShortToast(activity, interceptError(throwable = t, activity = activity))
}

@JvmName("showErrorOf") fun Activity?.showAPIError(t: Throwable) = showAPIError(activity = this, t = t)

fun printAPIError(activity: Activity?, t: Throwable) {
    Logger.d(interceptError(throwable = t, activity = activity))
}

@JvmName("printErrorOf") fun Activity?.printAPIError(t: Throwable) = printAPIError(activity = this, t = t)

