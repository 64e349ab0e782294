/*
 * Collects a real name and an ID number, checks that neither is empty, and asks
 * InstallmentRepository to create a personal account linked to the order ID passed in through
 * start. On success it opens WebViewActivity at the URL in the result; on failure it shows the
 * error message as a toast. initViews reads the order ID from the intent before it wires the
 * verify button, so verify can rely on the field being set.
 */
package com.selvivex.shigongbao.module.installment

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.selvivex.library.utils.ToastUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.base.BaseDefaultActivity
import com.selvivex.shigongbao.data.repository.InstallmentRepository
import com.selvivex.shigongbao.module.WebViewActivity
import com.selvivex.shigongbao.utils.onClick

class IdentityInfoActivity : BaseDefaultActivity() {
    override fun getLayoutResID(): Int {
        return R.layout.activity_identity_info
    }

    override fun getData() {

    }

    companion object {
        private const val KEY_ORDER_ID = "key_order_id"
        /**
         * orderId defaults to an empty string here, and initViews also falls back to empty when
         * the extra is missing, so the repository never receives null.
         */
        fun start(context: Context, orderId: String = "") {
            val intent = Intent(context, IdentityInfoActivity::class.java)
            intent.putExtra(KEY_ORDER_ID, orderId)
            context.startActivity(intent)
        }
    }

    private lateinit var orderId: String
    override fun initViews() {
        // This must run before the button can be tapped, because verify reads the lateinit orderId
        // and would throw UninitializedPropertyAccessException if it were unset.
        orderId = intent.getStringExtra(KEY_ORDER_ID) ?: ""
        val verifyButton = findViewById<Button>(R.id.verifyButton)
        verifyButton.onClick {
            verify()
        }
    }

    private fun verify() {
        val realName = findViewById<EditText>(R.id.realName).text.toString()
        val idNo = findViewById<EditText>(R.id.idNo).text.toString()
        // Only emptiness is checked, so input made only of spaces, such as "  ", passes and is
        // sent on.
        if (realName.isEmpty()) {
            ToastUtils.showShortToast(this, "用户名不能为空")
            return
        }
        if (idNo.isEmpty()) {
            ToastUtils.showShortToast(this, "身份证号不能为空")
            return
        }
        // If InstallmentRepository.default is null, the safe calls skip the request and the user
        // sees nothing.
        InstallmentRepository.default?.createPersonalAccount(realName, idNo, orderId)
            ?.subscribe({
                // A successful response with null data opens no page.
                it.data?.let { accountResult ->
                    WebViewActivity.start(this, accountResult.url)
                }
            }, {
                ToastUtils.showShortToast(this, it.message)
            })
    }
}
