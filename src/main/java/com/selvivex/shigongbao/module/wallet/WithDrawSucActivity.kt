/*
 * Shows the result of a submitted withdrawal. start packs the amount string, a bank label and the
 * serviceFree value into extras. initView reads them back, formats both money values to two
 * decimals behind a ¥ sign, and wires the title bar's right text to close the screen. requestData
 * is empty, so nothing is fetched.
 */
package com.selvivex.shigongbao.module.wallet

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.selvivex.library.base.BaseActivity
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.widget.TitleBar
import com.selvivex.shigongbao.R

class WithDrawSucActivity : BaseActivity() {

    companion object {
        /**
         * WithDrawActivity passes its bank label text as bankNumber, and it is shown as-is in
         * tvBankName.
         */
        fun start(context: Activity, amount: String, bankNumber: String, serviceFree: Double) {
            val bundle = Bundle()
            bundle.putString("amount", amount)
            bundle.putString("bankNumber", bankNumber)
            bundle.putDouble("serviceFree", serviceFree)
            ActivityUtils.startActivity(context, WithDrawSucActivity::class.java, bundle)
        }
    }

    override fun getLayoutId() = R.layout.activity_with_draw_suc
    override fun initView() {
        val amount = intent.getStringExtra("amount") ?: ""
        val bankNumber = intent.getStringExtra("bankNumber") ?: ""
        // Missing extras fall back to an empty string and 0.0.
        val serviceFree = intent.getDoubleExtra("serviceFree", 0.0)

        findViewById<TextView>(R.id.tvAmount).text = "¥" + NumberUtils.formatDecimal(amount, 2)
        findViewById<TextView>(R.id.tvBankName).text = bankNumber
        findViewById<TextView>(R.id.tvServiceFree).text = "¥" + NumberUtils.formatDecimal(serviceFree, 2)
        findViewById<TitleBar>(R.id.title_bar).setOnRightTxtClickListener(object : TitleBar.OnViewClickListener {
            override fun onClick() {
                finish()
            }
        })
    }

    override fun requestData() {

    }
}
