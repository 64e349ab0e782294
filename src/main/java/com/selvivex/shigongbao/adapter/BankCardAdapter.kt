/*
 * Renders each bank card row as the bank name followed by the last four digits of the card number
 * in full-width brackets. The logo is picked from the bank name, and taps on the row are reported
 * through the base adapter's child-click listener.
 */
package com.selvivex.shigongbao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.protocol.BankCardProtocol

class BankCardAdapter(data: List<BankCardProtocol.BankCardVOListBean>) :
    BaseQuickAdapter<BankCardProtocol.BankCardVOListBean, BaseViewHolder>(R.layout.item_bank, data) {


    override fun convert(helper: BaseViewHolder, item: BankCardProtocol.BankCardVOListBean) {
        // Keeps the last four characters, so a card number ending in 6789 shows as the bank name
        // followed by （6789）.
        val shortCardNo: String = item.bankCardNo.substring(item.bankCardNo.length - 4, item.bankCardNo.length)
        helper.setText(R.id.tvBankCardNo, item.bankName + "（" + shortCardNo + "）")

        // A null or blank bank name sets no logo, so the logo view is left untouched.
        item.bankName?.let {
            if (it.isNotBlank()) {
                // Checks run in order and the first keyword found in the bank name wins; a name
                // that matches none of them gets the default logo.
                when {
                    item.bankName.contains("工商") -> {
                        helper.setImageResource(R.id.ivBankLogo, R.drawable.logo_gongshang)
                    }
                    item.bankName.contains("招商") -> {
                        helper.setImageResource(R.id.ivBankLogo, R.drawable.logo_zhaoshang)
                    }
                    item.bankName.contains("建设") -> {
                        helper.setImageResource(R.id.ivBankLogo, R.drawable.logo_jianshe)
                    }
                    item.bankName.contains("农业") -> {
                        helper.setImageResource(R.id.ivBankLogo, R.drawable.logo_nongye)
                    }
                    item.bankName.contains("中国银行") -> {
                        helper.setImageResource(R.id.ivBankLogo, R.drawable.logo_zhongguo)
                    }
                    else -> {
                        helper.setImageResource(R.id.ivBankLogo, R.drawable.logo_bank_default)
                    }
                }
            }
        }

        helper.addOnClickListener(R.id.layoutBackCard)
    }
}
