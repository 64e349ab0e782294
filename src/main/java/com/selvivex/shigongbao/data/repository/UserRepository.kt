/*
 * Builds request bodies for login, verification code, password, profile, message and push calls,
 * and passes each one to the user API from RetrofitHelper. The result of transform() comes back to
 * the caller as an RxJava Observable. Most methods fill a JSONObject or HashMap with the server's
 * field names and turn it into a body with createRequestBody. getWechatOpenId is the one method
 * that does not use RetrofitHelper: it calls WeChat's OAuth endpoint directly through OkHttp. All
 * shared state is the lazily created singleton, and the methods keep no fields of their own.
 */
package com.selvivex.shigongbao.data.repository

import com.amap.api.location.AMapLocation
import com.selvivex.shigongbao.data.createRequestBody
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.EaseMobDtoProtocol
import com.selvivex.shigongbao.protocol.LoginProtocol
import com.selvivex.shigongbao.protocol.NoticesProtocol
import com.selvivex.shigongbao.protocol.PersonalAuthProtocol
import com.selvivex.shigongbao.protocol.UserInfoProtocol

import io.reactivex.Observable

import java.io.IOException

import java.util.ArrayList

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

/**
 * The constructor is private, so code outside the class gets an instance only through getDefault.
 */
class UserRepository private constructor() {
    companion object {
        @Volatile
        private var instance: UserRepository? = null

        /**
         * This property has no backing field, so each read calls getDefault. Its JVM getter is
         * named defaultInstance, so Java callers use defaultInstance().
         */
        @get:JvmName("defaultInstance") val default get() = getDefault()

        /**
         * This is double-checked locking. The outer check skips the lock once the instance exists.
         * The inner check, made under the class lock, stops a thread that waited on the lock from
         * creating a second instance.
         */
        fun getDefault(): UserRepository {
            if (instance == null) {
                synchronized(UserRepository::class.java) {
                    if (instance == null) {
                        instance = UserRepository()
                    }
                }
            }
            return instance!!
        }
    }

    //用户一键登录
    fun loginOneKey(
        token: String,
        imei: String,
        oaid: String,
        androidId: String,
        location: AMapLocation
    ): Observable<BaseProtocol<LoginProtocol>> {
        // Every login variant sends the location's latitude and longitude plus the three device
        // identifiers. userSource is a fixed 0 here, as it is in loginWeChat, bindMobile and
        // initPassword.
        val parameter = JSONObject()
        parameter.put("lat", location.latitude)
        parameter.put("lng", location.longitude)
        parameter.put("userSource", 0)
        parameter.put("token", token)
        parameter.put("imei", imei)
        parameter.put("oaid", oaid)
        parameter.put("androidId", androidId)
        return RetrofitHelper.getDefault().getUserApi().loginOneKey(parameter.createRequestBody())
            .transform()
    }

    //用户登录
    fun login(
        username: String,
        password: String,
        imei: String,
        oaid: String,
        androidId: String,
        location: AMapLocation
    ): Observable<BaseProtocol<LoginProtocol>> {
        val parameter = JSONObject()
        parameter.put("lat", location.latitude)
        parameter.put("lng", location.longitude)
        parameter.put("phone", username)
        parameter.put("password", password)
        parameter.put("imei", imei)
        parameter.put("oaid", oaid)
        parameter.put("androidId", androidId)
        return RetrofitHelper.getDefault().getUserApi().login(parameter.createRequestBody())
            .transform()
    }

    //微信登录
    fun loginWeChat(
        unionId: String, imei: String, oaid: String,
        androidId: String, location: AMapLocation
    ): Observable<BaseProtocol<LoginProtocol>> {
        val parameter = JSONObject()
        parameter.put("code", unionId)
        parameter.put("lat", location.latitude)
        parameter.put("lng", location.longitude)
        parameter.put("userSource", 0)
        parameter.put("imei", imei)
        parameter.put("oaid", oaid)
        parameter.put("androidId", androidId)
        return RetrofitHelper.getDefault().getUserApi().loginWeChat(parameter.createRequestBody())
            .transform()
            .map {
                // The value sent as code is written onto the returned data as tempOpenId.
                // bindMobile takes that same value as unionId and sends it as code again.
                it.data.tempOpenId = unionId
                it
            }
    }

    //绑定手机号
    fun bindMobile(
        unionId: String,
        phone: String,
        code: String,
        imei: String,
        oaid: String,
        androidId: String,
        location: AMapLocation
    ): Observable<BaseProtocol<LoginProtocol>> {
        val parameter = JSONObject()
        parameter.put("lat", location.latitude)
        parameter.put("lng", location.longitude)
        parameter.put("code", unionId)
        parameter.put("phone", phone)
        parameter.put("verifyCode", code)
        parameter.put("userSource", 0)
        parameter.put("imei", imei)
        parameter.put("oaid", oaid)
        parameter.put("androidId", androidId)
        return RetrofitHelper.getDefault().getUserApi().bindMobile(parameter.createRequestBody())
            .transform()
    }

    //获取验证码
    fun sendSMS(phone: String, type: Int): Observable<BaseProtocol<Any>> {
        val parameter = JSONObject()
        parameter.put("phone", phone)
        // The message kind goes under shortMessageType here, whereas sendRegisterSMS and check
        // send it as type.
        parameter.put("shortMessageType", type)
        return RetrofitHelper.getDefault().getUserApi().sendSMS(parameter.createRequestBody())
            .transform()
    }

    //验证码登录
    fun loginSMS(
        phone: String, validateCode: String, imei: String,
        oaid: String, androidId: String, location: AMapLocation
    ): Observable<BaseProtocol<LoginProtocol>> {
        val parameter = JSONObject()
        parameter.put("lat", location.latitude)
        parameter.put("lng", location.longitude)
        parameter.put("phone", phone)
        parameter.put("validateCode", validateCode)
        parameter.put("imei", imei)
        parameter.put("oaid", oaid)
        parameter.put("androidId", androidId)
        return RetrofitHelper.getDefault().getUserApi().loginSMS(parameter.createRequestBody())
            .transform()
    }

    //邀请码
    fun invitation(shareCode:String): Observable<BaseProtocol<Any>> {
        val parameter = JSONObject()
        parameter.put("shareCode", shareCode)
        return RetrofitHelper.getDefault().getUserApi().invitation(parameter.createRequestBody())
            .transform()
    }

    /**
     * This property has no backing field, so each read of userInfo calls getUserInfo again and
     * nothing is cached. Its JVM getter is named userInfoObservable.
     */
    @get:JvmName("userInfoObservable") val userInfo get() = getUserInfo()

    //获取用户信息
    fun getUserInfo(): Observable<BaseProtocol<UserInfoProtocol>> {
        // This uses RetrofitHelper.getDefault(false), as do getNotice, setRead, getImAccount and
        // uploadGTClientId. Every other call uses the no-argument form.
        return RetrofitHelper.getDefault(false).getUserApi().getUserInfo().transform()
    }

    //获取消息
    fun getNotice(pageNum: Int, pageSize: Int): Observable<BaseProtocol<NoticesProtocol>> {
        // The paging values go in a HashMap rather than a JSONObject, since createRequestBody is
        // called on both types in this class.
        val parameter = hashMapOf<String, Any>()
        parameter["pageNum"] = pageNum
        parameter["pageSize"] = pageSize
        return RetrofitHelper.getDefault(false).getUserApi()
            .getNotices(parameter.createRequestBody()).transform()
    }

    //设置已读
    fun setRead(ids: ArrayList<String>): Observable<BaseProtocol<Any>> {
        val parameter = hashMapOf<String, Any>()
        // The whole id list goes in as a single messageIdList entry.
        parameter["messageIdList"] = ids
        return RetrofitHelper.getDefault(false).getUserApi()
            .setRead(parameter.createRequestBody()).transform()
    }

    //更新用户信息
    fun updateUserInfo(
        fileId: String,
        sex: Int,
        birthday: String
    ): Observable<BaseProtocol<Any>> {
        // Only filled-in fields are sent. For example, updateUserInfo("", 1, "") sends only sex=1,
        // and updateUserInfo("", 2, "") sends an empty map.
        val params = hashMapOf<String, Any>()
        if (birthday.isNotEmpty()) {
            params["birthday"] = birthday
        }
        if (fileId.isNotEmpty()) {
            // The fileId argument is sent under the name headUrl.
            params["headUrl"] = fileId
        }
        // A sex of 2 is treated as no value and is left out of the body.
        if (sex != 2) {
            params["sex"] = sex
        }
        return RetrofitHelper.getDefault()
            .getUserApi().updateUserInfo(params.createRequestBody()).transform()
    }

    //个人认证
    fun authPersonal(
        idNumber: String,
        name: String
    ): Observable<BaseProtocol<PersonalAuthProtocol>> {
        val params = hashMapOf<String, Any>()
        params["name"] = name
        // idNumber is sent as idCard, next to name.
        params["idCard"] = idNumber
        return RetrofitHelper.getDefault()
            .getUserApi().authPersonal(params.createRequestBody()).transform()

    }

    //获取环信账号
    fun getImAccount(): Observable<BaseProtocol<EaseMobDtoProtocol>> {
        return RetrofitHelper.getDefault(false).getUserApi().getImAccount()
            .transform()
    }

    //上传推送 clientId
    fun uploadGTClientId(clientId: String): Observable<BaseProtocol<Any>> {
        val parameter = JSONObject()
        // The push client id is sent under the field name machineId.
        parameter.put("machineId", clientId)
        return RetrofitHelper.getDefault(false).getUserApi()
            .uploadGTClientId(parameter.createRequestBody())
            .transform()
    }

    //反馈
    fun feedBack(
        imgUrl: String,
        describe: String,
        type: Int
    ): Observable<BaseProtocol<Any>> {
        val parameter = JSONObject()
        parameter.put("imgUrl", imgUrl)
        // describe and type are renamed to problemDescribe and problemType, while imgUrl keeps its
        // name.
        parameter.put("problemDescribe", describe)
        parameter.put("problemType", type)
        return RetrofitHelper.getDefault().getUserApi().feedBack(parameter.createRequestBody())
            .transform()
    }

    //发送注册验证码
    fun sendRegisterSMS(phone: String, type: Int): Observable<BaseProtocol<Any>> {
        val parameter = JSONObject()
        parameter.put("phone", phone)
        parameter.put("type", type)
        return RetrofitHelper.getDefault().getUserApi()
            .sendRegisterSMS(parameter.createRequestBody()).transform()
    }

    //校验验证码
    fun check(phone: String, code: String, type: Int): Observable<BaseProtocol<Any>> {
        val parameter = JSONObject()
        parameter.put("phone", phone)
        parameter.put("code", code)
        parameter.put("type", type)
        return RetrofitHelper.getDefault().getUserApi()
            .check(parameter.createRequestBody()).transform()
    }

    //初始化密码
    fun initPassword(
        phone: String,
        password: String,
        code: String,
        type: Int
    ): Observable<BaseProtocol<LoginProtocol>> {
        val parameter = JSONObject()
        parameter.put("phone", phone)
        parameter.put("password", password)
        parameter.put("code", code)
        parameter.put("type", type)
        parameter.put("userSource", 0)
        // Unlike setPassword and resetPassword, this call's response data is typed LoginProtocol.
        return RetrofitHelper.getDefault().getUserApi()
            .initPassword(parameter.createRequestBody()).transform()
    }

    //设置密码
    fun setPassword(
        phone: String,
        password: String,
        code: String
    ): Observable<BaseProtocol<Any>> {
        val parameter = JSONObject()
        parameter.put("phone", phone)
        parameter.put("confirmPassword", password)
        parameter.put("password", code)
        return RetrofitHelper.getDefault().getUserApi().setPassword(parameter.createRequestBody())
            .transform()
    }

    //修改密码
    fun modifyPassword(
        oldPassword: String,
        newPassword: String
    ): Observable<BaseProtocol<Any>> {
        val parameter = JSONObject()
        parameter.put("confirmNewPassword", newPassword)
        // The new password is sent twice, once as newPassword and once as confirmNewPassword.
        parameter.put("newPassword", newPassword)
        parameter.put("oldPassword", oldPassword)
        return RetrofitHelper.getDefault().getUserApi()
            .modifyPassword(parameter.createRequestBody()).transform()
    }

    //重置密码
    fun resetPassword(
        phone: String,
        validateCode: String,
        password: String
    ): Observable<BaseProtocol<Any>> {
        val parameter = JSONObject()
        parameter.put("confirmPassword", password)
        parameter.put("phone", phone)
        parameter.put("validateCode", validateCode)
        return RetrofitHelper.getDefault().getUserApi()
            .resetPassword(parameter.createRequestBody()).transform()
    }

    fun authority(): Observable<BaseProtocol<Any>> {
        return RetrofitHelper.getDefault().getUserApi().authority().transform()
    }

    //用微信授权 code 换取 openid
    fun getWechatOpenId(code: String): Observable<String> {
        // Observable.create runs this block once per subscriber, so each subscription builds its
        // own client and makes its own request to WeChat's OAuth token endpoint.
        return Observable.create<String> {
            val urlPath =
                "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=${code}&grant_type=authorization_code"
            val client = OkHttpClient()
            val request = Request.Builder().url(urlPath).build()
            val call = client.newCall(request)
            // enqueue returns at once and runs the call on OkHttp's own threads. onNext and
            // onError therefore reach the observer on an OkHttp thread, not on the subscribing
            // thread.
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    it.onError(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    val openid = try {
                        // body() may be null, and string() reads the body and closes it. A null or
                        // non-JSON result makes the JSONObject constructor throw, and getString
                        // throws when openid is missing.
                        val result = response.body()?.string()
                        JSONObject(result).getString("openid")
                    } catch (e: Exception) {
                        // An error body, or an empty one, has no openid: the observer gets the error.
                        it.onError(e)
                        // Returning here keeps onNext from running after onError.
                        return
                    }
                    // The openid is the one item this Observable emits.
                    it.onNext(openid)
                }
            })
        }
    }


}
