/*
 * Starts a repayment screen that only inflates activity_repayment; getData and initViews are
 * empty, so the screen loads no data and wires no views.
 */
package com.selvivex.shigongbao.module.installment

import android.content.Context
import android.content.Intent
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity

class RepaymentActivity : BaseDefaultActivity() {
    override fun getLayoutResID(): Int {
        return R.layout.activity_repayment
    }

    override fun getData() {
    }

    override fun initViews() {
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, RepaymentActivity::class.java)
            context.startActivity(intent)
        }
    }
}
