/*
 * Fills each project row from a ProjectProtocol and registers the range view for child clicks.
 */
package com.selvivex.shigongbao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.protocol.ProjectProtocol

/**
 * Project list rows; a tap on item_project_range reaches the child-click callback (set as default project).
 */
class ProjectsAdapter(data: List<ProjectProtocol>) :
    BaseQuickAdapter<ProjectProtocol, BaseViewHolder>(R.layout.item_project, data) {

    override fun convert(helper: BaseViewHolder, data: ProjectProtocol) {
        helper.setText(R.id.item_project_name, data.projectName)
        helper.setText(R.id.item_project_address, data.fullAddress)
        // Only a defaultStatus of 1 shows the default marker; any other value hides it.
        helper.setVisible(R.id.item_project_default, data.defaultStatus == 1)
        // Without this registration, taps on the range view would not reach the child-click
        // listener.
        helper.addOnClickListener(R.id.item_project_range)
    }
}
