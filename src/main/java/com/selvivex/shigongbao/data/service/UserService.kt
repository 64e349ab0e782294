/*
 * Retrofit endpoints for sign-in, verification codes, passwords, profile, messages, identity
 * checks and the IM account. Each returns a cold Observable of the full Response, so a non-2xx
 * status still arrives as an emitted value, while transport or parsing failures reach onError.
 * Request bodies are passed through as given, so the caller fixes their content type and encoding.
 * The first nine methods carry no token header; every method after the divider line sends the
 * static header token: true. Methods without a @Body, such as getUserInfo, authority and
 * getImAccount, still POST, with an empty body.
 */
package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.EaseMobDtoProtocol
import com.selvivex.shigongbao.protocol.LoginProtocol
import com.selvivex.shigongbao.protocol.NoticesProtocol
import com.selvivex.shigongbao.protocol.PersonalAuthProtocol
import com.selvivex.shigongbao.protocol.UserInfoProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Paths with a leading slash replace any path in the base URL, while loginOneKey, bindMobile,
 * loginWeChat and invitation use relative paths that are appended to it. With a base URL ending in
 * /api/, login goes to /member/passwordLogin at the host root, but invitation goes to
 * /api/member/invitation. Moving a method from one of these forms to the other therefore changes
 * the server route it hits. The quick, WeChat, bind, password, code and initPassword calls all
 * parse into LoginProtocol, so callers can share one handler for the result.
 */
interface UserService {

    /**
     * 快捷登录
     */
    @POST("app/v1/login/quick")
    fun loginOneKey(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<LoginProtocol>>>

    /**
     * 快捷登录—绑定用户账号信息
     */
    @POST("app/v1/login/wechat/bind")
    fun bindMobile(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<LoginProtocol>>>

    /**
     * 微信登录
     */
    @POST("app/v1/login/wechat")
    fun loginWeChat(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<LoginProtocol>>>

    /**
     * 账号密码登录
     */
    @POST("/member/passwordLogin")
    fun login(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<LoginProtocol>>>

    /**
     * 获取验证码
     */
    @POST("/common/sendShortMessage")
    fun sendSMS(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 注册获取验证码
     */
    @POST("/member/send/valid/code")
    fun sendRegisterSMS(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 验证码登录
     */
    @POST("/member/validateCodeLogin")
    fun loginSMS(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<LoginProtocol>>>

    /**
     * 忘记密码初始化
     */
    @POST("/member/init/password")
    fun initPassword(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<LoginProtocol>>>

    /**
     * 验证验证码-是否有效
     */
    @POST("/member/valid/code")
    fun check(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>


    /////////////// 分割线 /////////////////

    /**
     * 重置密码
     */
    @Headers("token:true")
    @POST("/member/forgotPassword")
    fun resetPassword(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 为初始化用户设置密码
     */
    @Headers("token:true")
    @POST("/member/setPassword")
    fun setPassword(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 修改密码
     */
    @Headers("token:true")
    @POST("/member/updatePassword")
    fun modifyPassword(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>


    /**
     * 邀请客户
     */
    @Headers("token:true")
    @POST("member/invitation")
    fun invitation(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>


    /**
     * 获取用户信息
     */
    @Headers("token:true")
    @POST("/member/getPersonalInformation")
    fun getUserInfo(): Observable<Response<BaseProtocol<UserInfoProtocol>>>


    /**
     * 修改用户信息
     */
    @Headers("token:true")
    @POST("/member/update")
    fun updateUserInfo(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>


    /**
     * 意见反馈
     */
    @Headers("token:true")
    @POST("/feedback/add")
    fun feedBack(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 未读消息
     */
    @Headers("token:true")
    @POST("/message/getMessages")
    fun getNotices(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<NoticesProtocol>>>

    /**
     * 设置消息已读
     */
    @Headers("token:true")
    @POST("/message/updateReadStatus")
    fun setRead(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 上传个推clientId
     */
    @Headers("token:true")
    @POST("/member/account/upload/machine-id")
    fun uploadGTClientId(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 实名认证
     */
    @Headers("token:true")
    @POST("/member/idCardCheck")
    fun authPersonal(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<PersonalAuthProtocol>>>


    /**
     * 授权书签订
     */
    @Headers("token:true")
    @POST("/vais/authority")
    fun authority(): Observable<Response<BaseProtocol<Any>>>

    /**
     * 获取环信IM账号
     */
    @Headers("token:true")
    @POST("/member/account/easemob")
    fun getImAccount(): Observable<Response<BaseProtocol<EaseMobDtoProtocol>>>

}
