/*
 * Shows the installment options for one order and submits the one the user picks. The order id
 * arrives as an intent extra written by start. getData loads the order's installment info, fills
 * the quota and amount texts, and preselects the first period with its plans. Clicking a period in
 * the grid stores it as detail and replaces the plan list, while clicking a plan stores it as
 * plan. Both paths refresh the summary through changeServiceFee, which is the only place in this
 * class that sets installmentNum, so the confirm button refuses to submit until a period has been
 * shown.
 */
package com.selvivex.shigongbao.module.installment

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.SpanUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.CreditInstallDetailAdapter
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.OrderRepository
import com.selvivex.shigongbao.module.installment.adapter.CreditInstallItemAdapter
import com.selvivex.shigongbao.module.installment.model.CreditInstallDetails
import com.selvivex.shigongbao.module.installment.model.Plan
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.onClick
import com.evvitec.foundation.ext.toResColor

import kotlinx.android.synthetic.main.activity_credit_installment.*

import org.simple.eventbus.EventBus

/**
 * Description 授信 分期详情页
 */
class CreditInstallmentActivity : BaseDefaultActivity() {
    /**
     * Two columns, so period options are laid out in pairs.
     */
    private val layoutManager: GridLayoutManager by lazy {
        GridLayoutManager(this, 2)
    }
    private val adapter: CreditInstallItemAdapter by lazy {
        CreditInstallItemAdapter()
    }


    private lateinit var orderId: String

    override fun getLayoutResID(): Int {
        return R.layout.activity_credit_installment
    }

    override fun initViews() {
        // A missing extra becomes an empty string, so later requests are sent with an empty id
        // instead of failing on the lateinit field.
        orderId = intent.getStringExtra(KEY_PARMA_ORDERID) ?: ""

        titleBar.setTitleBarElevation(0f)

        // Collapses or expands the period grid and the plan list together, and flips the arrow
        // icon to down when collapsed and up when expanded.
        tvPeriods.onClick {
            if (recyclerView.isVisible) {
                recyclerView.gone()
                rvPlanDetail.gone()
                val drawable = resources.getDrawable(R.drawable.icon_arrow_down, null)
                (it as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)

            } else {
                recyclerView.isVisible = true
                rvPlanDetail.isVisible = true

                val drawable = resources.getDrawable(R.drawable.icon_arrow_up, null)
                (it as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            }
        }

        rvPlanDetail.layoutManager = LinearLayoutManager(this)
        rvPlanDetail.adapter = planAdapter


        // A plan click keeps the current period's fee and count but shows the plan's desc; if no
        // period has been loaded yet, detail is null and only plan is stored.
        planAdapter.onClickListener = {
            plan = it
            detail?.run {
                changeServiceFee(fee, it.desc, num)
            }
        }

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        adapter.listener = (object : CreditInstallItemAdapter.CreditInstallItemListener {
            override fun onItemClicked(item: CreditInstallDetails) {
                detail = item
                // Shows the first plan's desc for the picked period; plans[0] throws if that
                // period has no plans.
                changeServiceFee(item.fee, item.plans[0].desc, item.num)
                planAdapter.setNewData(item.plans.toMutableList())
            }
        })

        confirmInstallment.onClick {
            // installmentNum is still 0 when no period has reached changeServiceFee.
            if (installmentNum == 0) {
                showToast("请选择期数")
                return@onClick
            }
            // plan is the clicked row, or the first plan of the loaded or picked period, which
            // planAdapter.setNewData hands to onClickListener.
            if (plan == null) {
                showToast("请选择还款计划")
                return@onClick
            }

            // If getDefault returns null, the safe calls make the whole chain null and no request
            // is made.
            addDisposable(OrderRepository.getDefault()?.createInstallment(orderId, installmentNum, plan!!.plan)
                    ?.subscribe({
                        // Posts an empty string under two tags so subscribers registered for them
                        // can react, then closes the screen.
                        EventBus.getDefault().post("", "orderCreated")
                        EventBus.getDefault().post("", "refreshOrder")
                        finish()
                    }, {
                        showToast(it.message)
                    }))
        }
    }


    /**
     * Mirrors num of the period last passed to changeServiceFee and is sent as the installment
     * count.
     */
    private var installmentNum: Int = 0
    private var detail: CreditInstallDetails? = null
    private var plan: Plan? = null
    private val planAdapter: CreditInstallDetailAdapter by lazy {
        CreditInstallDetailAdapter(ArrayList())
    }

    /**
     * For example, fee 12.5, desc null and num 6 show the fee text with only "12.5" colored,
     * "null" as the first-pay text, and "分6期"; setForegroundColor styles just the last appended
     * segment.
     */
    private fun changeServiceFee(fee: Float, desc: String?, num: Int) {
        tvServiceFee.text = SpanUtils()
                .append("服务费:")
                .append("$fee")
                .setForegroundColor(R.color.colorFF3E4C.toResColor(this))
                .create()
        tvFirstPay.text = "$desc"
        tvPeriods.text = "分${num}期"
        installmentNum = num
    }

    override fun getData() {
        addDisposable(OrderRepository.getDefault()?.getOrderInstallmentInfo(orderId)
                ?.subscribe({
                    it.data?.run {
                        // With no details, the fee, plan list and installmentNum stay unset, so
                        // confirming is blocked.
                        if (details.isNotEmpty()) {
                            detail = details[0]
                            // The first period is preselected both here and in detail, matching
                            // the summary shown below.
                            details[0].selected = true
                            adapter.allData = details
                            planAdapter.setNewData(details[0].plans.toMutableList())
                            changeServiceFee(details[0].fee, details[0].plans[0].desc, details[0].num)
                        }
                        tvQuota.text = "剩余信用值:$quota"
                        tvTotalQuota.text = "总信用值:$totalQuota"
                        // The currency sign is set at 18 and the amount at 34, with true marking
                        // the sizes as dp.
                        tvOrderAmount.text = SpanUtils().append("¥")
                                .setFontSize(18, true)
                                .append("$orderAmount")
                                .setFontSize(34, true)
                                .create()
                        tvOrderName.text = "$orderName"

                        //触发一次期数点击，切换列表的展开状态
                        tvPeriods.performClick()
                    }
                }, {
                    showToast(it.message)
                }))
    }


    companion object {

        /**
         * Shared by start and initViews so the writer and the reader use the same key.
         */
        private const val KEY_PARMA_ORDERID = "key_order_id"

        fun start(context: Context, orderId: String) {
            val intent = Intent(context, CreditInstallmentActivity::class.java)
            intent.putExtra(KEY_PARMA_ORDERID, orderId)
            context.startActivity(intent)
        }
    }
}
