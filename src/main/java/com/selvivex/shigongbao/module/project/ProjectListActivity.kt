/*
 * Shows the account's projects in a vertical list and lets the user pick one as the default
 * project. getData fetches the list through ProjectRepository and stores it in projects, and
 * initRecyclerView then rebuilds the adapter and the child-click listener from that list. A post
 * tagged upload_project repeats this fetch. Tapping an item's range view asks the repository to
 * set that project as the default, then posts the chosen ProjectProtocol under upload_def_project
 * and closes the screen.
 */
package com.selvivex.shigongbao.module.project

import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.selvivex.library.utils.ToastUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.ProjectsAdapter
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.ProjectRepository
import com.selvivex.shigongbao.protocol.BaseProtocol
import com.selvivex.shigongbao.protocol.ProjectProtocol
import com.selvivex.shigongbao.protocol.ProjectsProtocol

import io.reactivex.functions.Consumer

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class ProjectListActivity : BaseDefaultActivity() {

    /**
     * Empty until the first successful response. Each reload swaps in the whole new list rather
     * than changing it in place, and click positions index into that list.
     */
    var projects: List<ProjectProtocol> = ArrayList()

    /** The child-click listener of the current list; a reload replaces it. */
    private var rangeClickListener: RecyclerView.OnItemTouchListener? = null

    /**
     * Runs on the main thread for any post tagged upload_project while this activity is registered
     * with EventBus. The payload is ignored and the list is simply fetched again.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "upload_project")
    fun update(msg: Any) {
        getData()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_project_list
    }

    override fun initViews() {
        findViewById<Button>(R.id.project_list_create).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                start(CreateProjectActivity::class.java)
            }

        })
    }

    /**
     * If getDefault() yields null, no request is made and the current list stays. Errors go to
     * showAPIError without touching projects.
     */
    override fun getData() {
        ProjectRepository.getDefault()?.projectList?.subscribe(object : Consumer<BaseProtocol<ProjectsProtocol>> {
            override fun accept(t: BaseProtocol<ProjectsProtocol>) {
                projects = t.data.projectRespList
                initRecyclerView()
            }

        }, object : Consumer<Throwable>{
            override fun accept(t: Throwable) {
                showAPIError(t)
            }

        })
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.project_list_rv).layoutManager = layoutManager
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val adapter = ProjectsAdapter(projects)
        findViewById<RecyclerView>(R.id.project_list_rv).adapter = adapter
        // Without removing the previous listener, each reload would stack another one, and one tap
        // would send setDefaultProject once per load.
        rangeClickListener?.let { findViewById<RecyclerView>(R.id.project_list_rv).removeOnItemTouchListener(it) }
        rangeClickListener = object : OnItemChildClickListener(){
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                when (view?.id) {
                    R.id.item_project_range -> {
                        //设置默认项目
                        ProjectRepository.getDefault()?.setDefaultProject(projects[position].projectId)?.subscribe(object : Consumer<BaseProtocol<Any>> {
                            override fun accept(t: BaseProtocol<Any>?) {
                                ToastUtils.showShortToast(this@ProjectListActivity,"设置成功")
                                val protocol: ProjectProtocol = projects[position]
                                EventBus.getDefault().post(protocol,"upload_def_project")
                                finish()
                            }

                        }, object : Consumer<Throwable>{
                            override fun accept(t: Throwable?) {
                               showAPIError(t!!)
                            }

                        })
                    }
                }
            }

            // Left empty; all handling lives in onItemChildClick.
            override fun SimpleOnItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            }
        }
        findViewById<RecyclerView>(R.id.project_list_rv).addOnItemTouchListener(rangeClickListener!!)
    }
}
