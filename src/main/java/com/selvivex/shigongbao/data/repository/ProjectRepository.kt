/*
 * Reads and changes the user's projects through the project API. Every method turns its arguments
 * into a request body with createRequestBody, calls the matching endpoint on RetrofitHelper's
 * project API and returns the Observable after the shared transform. The default project is read
 * and set by separate calls. New projects are built from a CreateProjectProtocol that is copied
 * field by field into JSON. The repository holds no state besides its lazily created single
 * instance.
 */
package com.selvivex.shigongbao.data.repository

import com.selvivex.shigongbao.data.createRequestBody
import com.selvivex.shigongbao.data.retrofit.RetrofitHelper
import com.selvivex.shigongbao.data.transform
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.CreateProjectProtocol
import com.selvivex.shigongbao.protocol.ProjectProtocol
import com.selvivex.shigongbao.protocol.ProjectsProtocol
import io.reactivex.Observable
import java.util.HashMap
import org.json.JSONObject

class ProjectRepository private constructor() {

    companion object {

        /**
         * Volatile so that the unlocked check in getDefault never sees a half-published instance.
         */
        @Volatile
        private var instance: ProjectRepository? = null

        /**
         * Double-checked creation under the class lock. Combined with the private constructor,
         * this means getDefault always returns the same ProjectRepository.
         */
        fun getDefault(): ProjectRepository {
            if (instance == null) {
                synchronized(ProjectRepository::class.java) {
                    if (null == instance) {
                        instance = ProjectRepository()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Sends an empty map as the body, so the request carries no parameters.
     */
    fun getDefProject(): Observable<BaseProtocol<ProjectProtocol>> {
        val map = HashMap<String, Any>()
        val requestBody = map.createRequestBody()
        return RetrofitHelper.getDefault().getProjectApi().getDefProject(requestBody).transform()
    }

    /**
     * The project id is the only entry in the body.
     */
    fun setDefaultProject(projectId: String): Observable<BaseProtocol<Any>> {
        val map = HashMap<String, String>()
        map["projectId"] = projectId
        val requestBody = map.createRequestBody()
        return RetrofitHelper.getDefault().getProjectApi().setDefaultProject(requestBody).transform()
    }

    /**
     * Java callers see this as projectListObservable(). Each read calls getProjectList again and
     * so returns a new Observable.
     */
    @get:JvmName("projectListObservable") val projectList get() = getProjectList()

    /**
     * Page number 0 and size 15 are fixed, so this call always asks for the same first page. It
     * passes false to RetrofitHelper, like the other list queries.
     */
    fun getProjectList(): Observable<BaseProtocol<ProjectsProtocol>> {
        val map = HashMap<String, Any>().apply {
            this["pageNum"] = 0
            this["pageSize"] = 15
        }
        val requestBody = map.createRequestBody()
        return RetrofitHelper.getDefault(false).getProjectApi().getProjects(requestBody).transform()
    }

    fun addProject(protocol: CreateProjectProtocol): Observable<BaseProtocol<ProjectProtocol>> {
        val json = JSONObject()
        json.put("projectName", protocol.projectName)
        json.put("fullAddress", protocol.fullAddress)
        json.put("projectManager", protocol.projectManager)
        json.put("projectManagerPhone", protocol.projectManagerPhone)
        json.put("province", protocol.province)
        json.put("city", protocol.city)
        json.put("area", protocol.area)
        json.put("latitude", protocol.latitude)
        json.put("longitude", protocol.longitude)
        // companyId is added only when it is set. If any of the other fields holds null,
        // JSONObject.put removes that key instead, so the body may lack it.
        if (null != protocol.companyId) {
            json.put("companyId", protocol.companyId)
        }
        val body = json.createRequestBody()
        return RetrofitHelper.getDefault().getProjectApi().addProject(body).transform()
    }
}
