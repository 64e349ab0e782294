/*
 * Shows a payment-success screen with the paid amount formatted to two decimals, and a confirm
 * button that closes the screen. Callers use start, which stores the amount in the intent extras
 * under "payTotal" for initView to read back.
 */
package com.selvivex.shigongbao.module.wallet

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.selvivex.library.base.BaseActivity
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R

/**
 * 支付成功
 */
@Deprecated("使用通用结果页")
class PaySucActivity: BaseActivity() {

    companion object {
        fun start(context: Activity, payTotal: Double) {
            val bundle = Bundle()
            bundle.putDouble("payTotal", payTotal)
            ActivityUtils.startActivity(context, PaySucActivity::class.java, bundle)
        }
    }

    override fun initView() {
        // If the extra is missing, the amount falls back to 0.0 and the label shows zero.
        val payTotal = intent.getDoubleExtra("payTotal", 0.0)
        findViewById<TextView>(R.id.tvPayTotal).text = "¥${NumberUtils.formatDecimal(payTotal, 2)}"

        RxClick.clicks(findViewById<Button>(R.id.btnPaySucConfirm), object : OnClickListener {
            override fun onClick(view: View) {
                finish()
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_total
    }

    /**
     * There is nothing to load here, because all shown data comes from the intent.
     */
    override fun requestData() {
    }

}
