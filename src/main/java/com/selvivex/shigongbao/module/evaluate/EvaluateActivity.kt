/*
 * Lets the user rate a finished order as satisfied or not satisfied and pick reasons for the
 * rating. getData loads the label groups into mTabList: group 0 feeds the satisfied button and
 * group 1 the unsatisfied one. Checking a button fills lvReason with that group's labels, and each
 * label selection is tracked in mSelectTabMap. Submitting sends the group's labelType and the
 * selected ids, then opens EvaluateSuccessActivity once the request succeeds.
 */
package com.selvivex.shigongbao.module.evaluate

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.donkingliang.labels.LabelsView
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.EvaluateRepository
import com.selvivex.shigongbao.protocol.EvaluateTabListProtocol

class EvaluateActivity : BaseDefaultActivity() {
    companion object {
        private const val INTENT_EXTRA_ORDER_ID = "intent_extra_order_id"
        private const val INTENT_EXTRA_USER_ID = "intent_extra_user_id"
        private const val INTENT_EXTRA_NAME = "intent_extra_name"
        private const val INTENT_EXTRA_HEAD_URL = "intent_extra_head_url"
        private const val INTENT_EXTRA_FINISH_TIME = "intent_extra_finish_time"

        /**
         * 启动评价页
         */
        @JvmStatic
        fun start(context: Context, orderId: String, userId: String, name: String?, headUrl: String?,
                  finishTime: String) {
            // The five values travel as string extras under the keys above, and name and headUrl
            // may be null.
            context.startActivity(Intent(context, EvaluateActivity::class.java)
                    .putExtra(INTENT_EXTRA_ORDER_ID, orderId)
                    .putExtra(INTENT_EXTRA_USER_ID, userId)
                    .putExtra(INTENT_EXTRA_NAME, name)
                    .putExtra(INTENT_EXTRA_HEAD_URL, headUrl)
                    .putExtra(INTENT_EXTRA_FINISH_TIME, finishTime)
            )
        }
    }

    override fun getLayoutResID() = R.layout.activity_evaluate

    /**
     * Null until getData's request succeeds; index 0 is the satisfied group and index 1 the
     * unsatisfied one.
     */
    private var mTabList: List<EvaluateTabListProtocol>? = null

    /**
     * Maps a label's position in lvReason to that label's id, and deselecting removes the entry;
     * the values are the reason ids sent on submit.
     */
    private val mSelectTabMap = mutableMapOf<Int, Int>()

    override fun initViews() {
        // The avatar is loaded only when a head URL extra was passed.
        intent.getStringExtra(INTENT_EXTRA_HEAD_URL)?.let {
            GlideUtils.loadAvatar(this, it, findViewById<ImageView>(R.id.ivHead))
        }
        findViewById<TextView>(R.id.tvBusinessName).also { it.text = intent.getStringExtra(INTENT_EXTRA_NAME) }
        // the finish time is passed as a string of seconds
        findViewById<TextView>(R.id.tvDeviceType).also { it.text = (TimeUtils.formatMils("${intent.getStringExtra(INTENT_EXTRA_FINISH_TIME)?.toLongOrNull() ?: 0}000", "MM月dd日 HH:mm") + "左右完成订单") }
        RxClick.clicks(findViewById<Button>(R.id.btnSubmit)) {
            // Submitting needs one of the two rating buttons checked; otherwise only a toast is
            // shown.
            if (findViewById<RadioButton>(R.id.rbSatisfaction).isChecked || findViewById<RadioButton>(R.id.rbNotSatisfaction).isChecked) {
                submitEvaluate()
            } else {
                showToast("您还未选择任何评价哟！")
            }
        }

        findViewById<RadioButton>(R.id.rbSatisfaction).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Shows group 0's labels, each titled by its message, with tvNotice visible and
                // tvReason hidden.
                findViewById<LabelsView>(R.id.lvReason).setLabels(mTabList?.get(0)?.infoList) { label, position, data -> data.message }
                findViewById<TextView>(R.id.tvReason).visibility = View.GONE
                findViewById<TextView>(R.id.tvNotice).visibility = View.VISIBLE
            }
        }

        findViewById<RadioButton>(R.id.rbNotSatisfaction).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<LabelsView>(R.id.lvReason).setLabels(mTabList?.get(1)?.infoList) { label, position, data -> data.message }
                findViewById<TextView>(R.id.tvReason).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvNotice).visibility = View.GONE
            }
        }

        findViewById<LabelsView>(R.id.lvReason).setOnLabelSelectChangeListener { label, data, isSelect, position ->
            if (isSelect) {
                // Keyed by position, so each position holds at most one id; the data object is
                // cast to EvaluateTab to read that id.
                mSelectTabMap[position] = (data as EvaluateTabListProtocol.EvaluateTab).id
            } else {
                mSelectTabMap.remove(position)
            }
        }
    }

    override fun getData() {
        // The subscription is registered through addDisposable; a failed load goes to showAPIError
        // and leaves mTabList as it was.
        addDisposable(EvaluateRepository.default?.evaluateTabList
                ?.subscribe({ protocol -> mTabList = protocol.data }
                ) { throwable -> showAPIError(throwable)})
    }

    private fun submitEvaluate() {
        // The rating type is the labelType of the group that matches the checked button. Until
        // the groups have loaded nothing is sent.
        val type: Int = if (findViewById<RadioButton>(R.id.rbSatisfaction).isChecked) {
            mTabList?.get(0)?.labelType ?: return
        } else {
            mTabList?.get(1)?.labelType ?: return
        }
        // mutableMapOf keeps insertion order, so ids go out in the order their labels were
        // selected: picking positions 2 then 0, with ids 7 and 3, sends [7, 3]. A missing user or
        // order id is sent as an empty string.
        addDisposable(EvaluateRepository.default?.addEvaluate(
                intent.getStringExtra(INTENT_EXTRA_USER_ID).orEmpty(),
                type, mSelectTabMap.values.toTypedArray(), intent.getStringExtra(INTENT_EXTRA_ORDER_ID).orEmpty())
                ?.subscribe({ start(EvaluateSuccessActivity::class.java) }
                ) { throwable -> showAPIError(throwable) })
    }
}
