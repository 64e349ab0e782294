/*
 * Shows the repayment items for one month. The month key arrives through start, and the screen
 * closes with a toast if the key is missing. Otherwise every onResume loads that month's total and
 * item list from InstallmentRepository into InstallmentDetailItemAdapter. Tapping an unpaid item
 * opens CheckoutActivity as an ahead-of-time payment for that item alone, and tapping a paid item
 * only shows a toast. Because the load runs on each resume, coming back from checkout fetches the
 * month again, so the list shows the server's state after a payment.
 */
package com.selvivex.shigongbao.module.installment

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.TitleBar
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.InstallmentRepository
import com.selvivex.shigongbao.module.installment.adapter.InstallmentDetailItemAdapter
import com.selvivex.shigongbao.module.installment.model.Detail
import com.selvivex.shigongbao.module.wallet.CheckoutActivity

class InstallmentDetailActivity : BaseDefaultActivity() {
    override fun getLayoutResID(): Int {
        return R.layout.activity_installment_detail
    }

    override fun getData() {
    }

    /**
     * This is set in initViews before onResume issues the request that reads it.
     */
    private lateinit var monthDate : String

    override fun initViews() {
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.setTitleBarElevation(0f)
        monthDate = intent.getStringExtra(KEY_MONTH_DATE) ?: ""
        // A missing or empty month ends the screen before the list and its listener are set up.
        if (monthDate.isEmpty()) {
            ToastUtils.showShortToast(this, "月份有错")
            finish()
            return
        }
        // layoutManger and adapter are lazy, so this first access builds them with this activity
        // as context.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManger
        findViewById<RecyclerView>(R.id.recyclerView).adapter= adapter
        adapter.listener = (object : InstallmentDetailItemAdapter.InstallmentDetailItemListener{
            override fun onInstallmentDetailItemClick(detail: Detail) {
                // Only unpaid items lead to checkout.
                if (detail.paid.not()) {
                    // The item's amount, detailId and title are passed with the AHEAD pay time and
                    // the INSTALLMENT_DETAIL order type, so the payment covers this single item
                    // and not the whole balance.
                    CheckoutActivity.start(this@InstallmentDetailActivity,
                        detail.amount,
                        0L,
                        detail.detailId,
                        "",
                        CheckoutActivity.PayTime.AHEAD.value,
                        detail.title,
                        CheckoutActivity.OrderType.INSTALLMENT_DETAIL.value)
                } else {
                    showToast("已还款")
                }


            }

        })
    }


    private val layoutManger by lazy {
        LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
    }
    private val adapter by lazy {
        InstallmentDetailItemAdapter()
    }

     override fun onResume() {
         super.onResume()
         // Reloading here, and not only once in initViews, refreshes the month each time the user
         // comes back from CheckoutActivity.
         requestInstallmentData()
    }

    private fun requestInstallmentData() {
        InstallmentRepository.default?.getInstallmentByMonth(monthDate)?.subscribe {
            // A response with null data leaves the total and the list as they were.
            it.data?.apply {
                findViewById<TextView>(R.id.totalAmount).text = this.monthAmount.toString()
                // The adapter's list is replaced as a whole, and notifyDataSetChanged redraws
                // every row.
                adapter.monthData = details
                adapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        private const val KEY_MONTH_DATE = "key_month_date"

        fun start(context: Context, monthDate: String) {
            val intent = Intent(context, InstallmentDetailActivity::class.java).apply {
                putExtra(KEY_MONTH_DATE, monthDate)
            }
            context.startActivity(intent)
        }
    }
}
