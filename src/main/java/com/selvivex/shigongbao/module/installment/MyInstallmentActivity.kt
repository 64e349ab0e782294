/*
 * Shows the user's installment summary: remaining, used and total credit, the outstanding
 * repayment amount and a list of months. Each onResume fetches the summary from
 * InstallmentRepository, fills the text views, shows the pay-all button only when repayAmount is
 * positive, and copies repayAmount and firstInstallmentId into fields. The pay button reads those
 * fields to open CheckoutActivity for full repayment, so it pays what the last successful response
 * reported. Tapping a month opens InstallmentDetailActivity for that month's monthDate.
 */
package com.selvivex.shigongbao.module.installment

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.library.widget.TitleBar
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.InstallmentRepository
import com.selvivex.shigongbao.module.installment.adapter.MyInstallmentAdapter
import com.selvivex.shigongbao.module.installment.model.Month
import com.selvivex.shigongbao.module.wallet.CheckoutActivity
import com.selvivex.shigongbao.utils.gone
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.utils.visible

class MyInstallmentActivity : BaseDefaultActivity() {
    override fun getLayoutResID(): Int {
        return R.layout.activity_my_installment
    }

    override fun getData() {
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MyInstallmentActivity::class.java)
            context.startActivity(intent)
        }
    }
    /**
     * These defaults, 0.0 and an empty ID, hold until the first response arrives;
     * requestMyInstallment overwrites both.
     */
    private var repayAmount = 0.0
    private var firstInstallmentId: String = ""

    override fun initViews() {
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.setTitleBarElevation(0f)
        // The lambda reads repayAmount and firstInstallmentId when tapped, not when wired, so it
        // uses the latest fetched values.
        findViewById<Button>(R.id.payment).onClick {
           CheckoutActivity.start(this, repayAmount, 0L, firstInstallmentId, "", CheckoutActivity.PayTime.AHEAD.value, "分期支付-全部还款", CheckoutActivity.OrderType.ALL_INSTALLMENT.value)
        }

        // The listener is attached before the adapter reaches the RecyclerView, so rows bound
        // later can use it.
        adapter.listener = (object: MyInstallmentAdapter.MyInstallmentListener {
            override fun onInstallmentItemClicked(month: Month) {
                InstallmentDetailActivity.start(this@MyInstallmentActivity, month.monthDate)
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private val layoutManager by lazy {
        LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
    }

    private val adapter by lazy {
        MyInstallmentAdapter()
    }

    override fun onResume() {
        super.onResume()
        requestMyInstallment()
    }

    private fun requestMyInstallment() {
        InstallmentRepository.default?.getInstallment()?.subscribe({
            it.data?.apply {
                // The remaining quota is shown as a bare number; used and total credit carry their
                // labels.
                findViewById<TextView>(R.id.surplusCreditValue).text = "${this.quota}"
                findViewById<TextView>(R.id.usedCreditValue).text = "已用信用值:${this.usedQuota}"
                findViewById<TextView>(R.id.totalCreditValue).text = "总信用值:${this.totalQuota}"
                findViewById<TextView>(R.id.totalAmount).text = "${this.repayAmount}"
                // For example, a repayAmount of 0.0 hides the pay button and 120.5 shows it, so a
                // zero balance cannot start a checkout.
                if (this.repayAmount > 0) {
                    findViewById<Button>(R.id.payment).visible()
                } else {
                    findViewById<Button>(R.id.payment).gone()
                }
                // Inside apply, bare repayAmount and firstInstallmentId resolve to the response's
                // properties, so the explicit this@MyInstallmentActivity is needed to write the
                // activity's fields.
                this@MyInstallmentActivity.repayAmount = repayAmount
                this@MyInstallmentActivity.firstInstallmentId = firstInstallmentId
                // A null list leaves the adapter's previous months on screen.
                this.list?.apply {
                    adapter.installData = this
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }
}
