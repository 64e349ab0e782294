/*
 * Shows a finished order's evaluation read-only. The header comes from intent extras (avatar,
 * name, finish time). getData fetches the order's evaluation and hides one of the two satisfaction
 * checkboxes. When the evaluation has tag ids, getTab fetches the full tag groups, shows one group
 * and marks the chosen tags.
 */
package com.selvivex.shigongbao.module.evaluate

import android.content.Context
import android.content.Intent
import android.view.View

import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.EvaluateRepository
import com.selvivex.shigongbao.protocol.EvaluateTabListProtocol
import kotlinx.android.synthetic.main.activity_check_evaluate.*

/**
 * 查看评价
 */
class CheckEvaluateActivity : BaseDefaultActivity() {

    companion object {
        private const val INTENT_EXTRA_ORDER_ID = "intent_extra_order_id"
        private const val INTENT_EXTRA_NAME = "intent_extra_name"
        private const val INTENT_EXTRA_HEAD_URL = "intent_extra_head_url"
        /**
         * The finish time is stored as given; initViews appends "000" to turn seconds into
         * milliseconds.
         */
        private const val INTENT_EXTRA_FINISH_TIME = "intent_extra_finish_time"

        @JvmStatic
        fun start(context: Context,orderId: String,name: String?,headUrl: String?,finishTime: Long) {
            val intent = Intent(context, CheckEvaluateActivity::class.java)
                .putExtra(INTENT_EXTRA_ORDER_ID,orderId)
                .putExtra(INTENT_EXTRA_NAME,name)
                .putExtra(INTENT_EXTRA_HEAD_URL,headUrl)
                .putExtra(INTENT_EXTRA_FINISH_TIME,finishTime)
            context.startActivity(intent)
        }
    }

    override fun initViews() {
        val headUrl = intent.getStringExtra(INTENT_EXTRA_HEAD_URL)
        headUrl?.let {
            GlideUtils.loadAvatar(this, headUrl, ivHead)
        }
        tvBusinessName.text = intent.getStringExtra(INTENT_EXTRA_NAME)
        // The digits are joined as text, so 90 becomes "90000". A missing extra gives "0000".
        tvDeviceType.text = TimeUtils.formatMils("${intent.getLongExtra(INTENT_EXTRA_FINISH_TIME, 0)}000", "MM月dd日 HH:mm")+"左右完成订单"
    }

    override fun getData() {
        // labelType 0 hides the unsatisfied box, and any other value hides the satisfied box. Tags
        // load only when messageIds is non-empty.
        val disposable = EvaluateRepository.getDefault()?.checkEvaluate(intent.getStringExtra(INTENT_EXTRA_ORDER_ID)?:"")?.subscribe({ protocol ->
            if (protocol.data.labelType == 0) {
                cbNotSatisfaction.visibility = View.GONE
            } else {
                cbSatisfaction.visibility = View.GONE
            }
            if (!protocol.data.messageIds.isNullOrEmpty()) getTab(protocol.data.labelType, protocol.data.messageIds)
        }) { throwable ->
            showAPIError(throwable)
        }
        addDisposable(disposable)
    }


    // Returns positions in data, not ids, in data order. For tab ids [4,7,9] and selectId [9,4] it
    // returns [0,2]. Ids not found are skipped, and a repeated id adds its position twice.
    private fun getSelectPosition(selectId: Array<Int>, data: List<EvaluateTabListProtocol.EvaluateTab>): List<Int> {
        var index = 0
        val res = arrayListOf<Int>()
        for (tab in data) {
            for (id in selectId) {
                if (tab.id == id) res.add(index)
            }
            index++
        }
        return res
    }

    private fun getTab(type: Int, selectId: Array<Int>) {
        val disposable = EvaluateRepository.getDefault()?.getEvaluateTabList()
            ?.subscribe({ protocol ->
                val select = arrayListOf<Int>()
                // Type 0 uses group 0 and any other type uses group 1, so a non-zero type needs at
                // least two groups in the response.
                if (type == 0) {
                    select.addAll(getSelectPosition(selectId, protocol.data[0].infoList))
                    lvReason.setLabels(protocol.data[0].infoList) { _, _, data -> data.message }
                } else {
                    select.addAll(getSelectPosition(selectId, protocol.data[1].infoList))
                    lvReason.setLabels(protocol.data[1].infoList) { _, _, data -> data.message }
                }
                // Runs after setLabels so the positions index the labels just shown.
                lvReason.setSelects(select)
            }, { throwable ->
                showAPIError(throwable)
            })
        addDisposable(disposable)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_check_evaluate
    }

}
