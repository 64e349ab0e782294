/*
 * Collects project details for an order from five text fields, submits them through
 * OrderRepository and picks the next screen from the flags in the response. The order id arrives
 * as an intent extra put in by start. It is read in initViews and reused both for the submit call
 * and for the screens opened afterwards.
 */
package com.selvivex.shigongbao.module.order

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.module.WebViewActivity
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.widget.DialogFactory
import com.evvitec.foundation.ext.toResColor
import kotlinx.android.synthetic.main.activity_fill_project_info.*

/**
 *@description：补充工程信息
 */
class FillProjectInfoActivity : BaseDefaultActivity() {

    // Assigned in initViews before the confirm button gets its click handler, so a click always
    // finds it set. A missing extra becomes an empty string.
    private lateinit var orderId: String

    companion object {
        private const val PARAM_ORDER_ID = "param_order_id"

        fun start(context: Context, orderId: String) {
            Intent(context, FillProjectInfoActivity::class.java).also {
                it.putExtra(PARAM_ORDER_ID, orderId)
                context.startActivity(it)
            }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_fill_project_info
    }

    override fun initViews() {
        orderId = intent.getStringExtra(PARAM_ORDER_ID) ?: ""
        // The heading is followed by an asterisk drawn in the cor_fe4f2d color to mark the field
        // as required, matching the single check in commitProjectInfo.
        val span = SpanUtils().append("工程信息")
            .append("*")
            .setForegroundColor(R.color.cor_fe4f2d.toResColor(this))
            .create()
        labelProjectName.text = span
        titleBar.setTitleBarElevation(0F)
        confirmButton.onClick {
            commitProjectInfo()
        }
    }

    override fun getData() {

    }

    private fun commitProjectInfo() {
        val projectName = projectName.text.toString()
        val constructionContent = constructionContent.text.toString()
        val clientName = clientName.text.toString()
        val idNo = idNo.text.toString()
        val phoneNumber = phoneNumber.text.toString()

        // Only the project name is checked. The other four values are sent as typed, empty strings
        // included.
        if (projectName.isEmpty()) {
            showToast("工程信息必须填写")
            return
        }
        // If getDefault returns null, the safe calls skip the request and the click does nothing.
        // A failed request shows its throwable's message as a toast.
        OrderRepository.getDefault()
            ?.fillProjectInfo(orderId, projectName, constructionContent, clientName, idNo, phoneNumber)
            ?.subscribe({
                // A null data payload leaves the screen unchanged. An unsigned account shows the
                // sign dialog and stops; otherwise the first unmet of autonym and project picks the
                // screen, and the sign page opens only when both are met.
                it.data?.apply {
                    if (!account) {
                        DialogFactory.showUserSignDialog(this@FillProjectInfoActivity, orderId)
                        return@subscribe
                    }
                    if (!autonym) {
                        WebViewActivity.start(this@FillProjectInfoActivity, url)
                    } else if (!project) {
                        // Opens another instance of this same screen for the same order id.
                        start(this@FillProjectInfoActivity, orderId)
                    } else {
                        WebViewActivity.start(this@FillProjectInfoActivity, url)
                    }
                }
            }, {
                showToast(it.message)
            })
    }
}
