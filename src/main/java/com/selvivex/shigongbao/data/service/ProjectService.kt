/*
 * Declares the Retrofit endpoints for listing company projects, adding one, marking and fetching
 * the default project, and uploading a position. Each posts a caller-built RequestBody unchanged
 * with the token: true header.
 */
package com.selvivex.shigongbao.data.service

import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.ProjectProtocol
import com.selvivex.shigongbao.protocol.ProjectsProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Adding a project and fetching the default both yield a single ProjectProtocol. The project list
 * arrives as one ProjectsProtocol, and setting the default and uploading a position return an
 * untyped payload.
 */
interface ProjectService {

    /**
     * 获取公司项目
     */
    @Headers("token:true")
    @POST("/project/getProjectList")
    fun getProjects(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<ProjectsProtocol>>>

    /**
     * 添加项目
     */
    @Headers("token:true")
    @POST("/project/add")
    fun addProject(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<ProjectProtocol>>>

    /**
     * 设为默认项目
     */
    @Headers("token:true")
    @POST("/project/updateDefaultStatus")
    fun setDefaultProject(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 获取默认项目
     */
    @Headers("token:true")
    @POST("/project/getDefault")
    fun getDefProject(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<ProjectProtocol>>>

    /**
     * 上传经纬度
     */
    @Headers("token:true")
    @POST("/position/upload")
    fun uploadLatng(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>
}
