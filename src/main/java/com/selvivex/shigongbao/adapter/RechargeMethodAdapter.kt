/*
 * Binds recharge payment options. Each row shows the method name, an icon chosen from payType, a
 * checked or unchecked box from isSelected, and a background that depends on payType. Taps on the
 * select-other text and on the checkbox reach the adapter's child-click listener rather than a row
 * click.
 */
package com.selvivex.shigongbao.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.protocol.PayMethodProtocol

class RechargeMethodAdapter(data: List<PayMethodProtocol>) : BaseQuickAdapter<PayMethodProtocol, BaseViewHolder>(R.layout.item_pay_method, data) {
    override fun convert(helper: BaseViewHolder, data: PayMethodProtocol) {
        helper.setText(R.id.tvPayType, data.payName)
        // The select-other link is shown only on payType 5 rows.
        helper.setVisible(R.id.tv_select_other, 5 == data.payType)
        helper.setImageResource(R.id.ivPayType, when (data.payType) {
            0 -> R.mipmap.ic_pay_method_alipay
            3 -> R.mipmap.ic_pay_method_wx
            6 -> R.drawable.ic_method_wallet
            else -> getBigBankIcon(data.payName)
        })
        helper.setImageResource(R.id.ivPaySelectedStatus, if (data.isSelected) R.mipmap.ic_cb_checked else R.mipmap.ic_cb_normal)
        helper.addOnClickListener(R.id.tv_select_other)
        helper.addOnClickListener(R.id.ivPaySelectedStatus)
        // Type 0 gets the rounded-top background, 5 the rounded-bottom one and 3 a plain white
        // fill. Other types keep whatever background the view already has.
        when (data.payType) {
            0 -> helper.itemView.background = helper.itemView.context.resources.getDrawable(R.drawable.xml_bg_round_white_top_c10)
            3 -> helper.itemView.background = ColorDrawable(Color.WHITE)
            5 -> helper.itemView.background = helper.itemView.context.resources.getDrawable(R.drawable.xml_bg_round_white_bottom_c10)
            else -> {

            }
        }
    }

    /**
     * desc  根据银行名称返回银行logo
     */
    private fun getBigBankIcon(bankName: String): Int {
        // Checks run in the listed order and the first bank keyword found in the name wins. Names
        // that match no keyword get the default bank icon.
        return when {
            bankName.contains("招商") -> R.drawable.logo_zhaoshang
            bankName.contains("建设") -> R.drawable.logo_jianshe
            bankName.contains("农业") -> R.drawable.logo_nongye
            bankName.contains("工商") -> R.drawable.logo_gongshang
            bankName.contains("中国银行") -> R.drawable.logo_zhongguo
            else -> R.mipmap.ic_no_default_bank
        }
    }
}
