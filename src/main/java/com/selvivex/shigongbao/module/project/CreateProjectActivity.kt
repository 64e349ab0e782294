/*
 * Gathers the form into one CreateProjectProtocol that lives as long as the screen, and the map
 * picker's result fills its address fields. create checks the name and the address, then submits
 * the protocol. On success it posts the returned data, or the protocol itself when the response
 * has no data.
 */
package com.selvivex.shigongbao.module.project

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.hyphenate.easeui.ui.MapActivity
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.ProjectRepository
import com.selvivex.shigongbao.protocol.CreateProjectProtocol
import org.simple.eventbus.EventBus

/**
 * Creates a project (name, manager, manager phone, address picked on the map); on success posts "upload_project"
 * so ProjectListActivity reloads, and closes.
 */
class CreateProjectActivity : BaseDefaultActivity() {
    /**
     * The address fields set in onActivityResult stay here until create reads them, so the map can
     * be picked before or after the text is typed.
     */
    private val protocol = CreateProjectProtocol()

    override fun getLayoutResID(): Int {
        return R.layout.activity_create_project
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tvProjectAddress).setOnClickListener {
            startActivityForResult(Intent(this, MapActivity::class.java), MapActivity.REQUEST_CODE_MAP)
        }
        findViewById<Button>(R.id.btnCreate).setOnClickListener { create() }
    }

    override fun getData() {
    }

    private fun create() {
        // Reading the fields on every tap means a retry after a failed request sends the latest
        // text.
        protocol.projectName = findViewById<EditText>(R.id.etProjectName).text.toString().trim()
        protocol.projectManager = findViewById<EditText>(R.id.etProjectManager).text.toString().trim()
        protocol.projectManagerPhone = findViewById<EditText>(R.id.etManagerPhone).text.toString().trim()
        // Only the name and the address are required; the manager and the phone may be left empty.
        if (protocol.projectName.isEmpty()) {
            showToast("请输入项目名称")
            return
        }
        if (protocol.fullAddress.isNullOrEmpty()) {
            showToast("请选择项目地址")
            return
        }
        // When getDefault returns null, no request is sent.
        addDisposable(ProjectRepository.getDefault()?.addProject(protocol)?.subscribe({
            showToast("创建成功")
            EventBus.getDefault().post(it.data ?: protocol, "upload_project")
            finish()
        }, { showAPIError(it) }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled map or a missing result intent leaves any earlier address unchanged.
        if (resultCode == RESULT_OK && requestCode == MapActivity.REQUEST_CODE_MAP && data != null) {
            protocol.fullAddress = data.getStringExtra("address")
            protocol.province = data.getStringExtra("province")
            protocol.city = data.getStringExtra("city")
            protocol.area = data.getStringExtra("area")
            // Coordinates are stored as strings, so a missing extra becomes "0.0".
            protocol.latitude = data.getDoubleExtra("latitude", 0.0).toString()
            protocol.longitude = data.getDoubleExtra("longitude", 0.0).toString()
            findViewById<TextView>(R.id.tvProjectAddress).text = protocol.fullAddress
        }
    }
}
