/*
 * Lists wallet records using one of four layouts chosen by each bean's item type, 0 to 3, all
 * registered in init. The same convert fills every layout, so each one must contain tv_amount,
 * tv_order_no, tv_order_create, tv_account and tv_use_to.
 */
package com.selvivex.shigongbao.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.protocol.WalletDetailProtocol

class WalletDetailAdapter(data: List<WalletDetailProtocol.ListBean>) : BaseMultiItemQuickAdapter<WalletDetailProtocol.ListBean, BaseViewHolder>(data) {
    init {
        addItemType(0, R.layout.item_wallet_detail0)
        addItemType(1, R.layout.item_wallet_detail1)
        addItemType(2, R.layout.item_wallet_detail2)
        addItemType(3, R.layout.item_wallet_detail3)
    }

    override fun convert(helper: BaseViewHolder?, data: WalletDetailProtocol.ListBean?) {
        // A null item or a null amount throws here because of the !! assertion.
        helper?.setText(R.id.tv_amount, NumberUtils.formatDecimal(data?.amount!!, 2))
        helper?.setText(R.id.tv_order_no, data?.walletRecordId)
        // createTime is treated as seconds: appending three zeros turns 1600000000 into the
        // millisecond string 1600000000000 before formatting.
        helper?.setText(R.id.tv_order_create, TimeUtils.formatMils(data?.createTime.toString() + "000", "yyyy-MM-dd HH:mm:ss"))
        helper?.setText(R.id.tv_account, when (data?.recordChannel) {
            0 -> "支付宝"
            3 -> "微信"
            5 -> "银行卡"
            else -> "钱包"
        })
        // The record type sets the purpose label and the amount color: 0 is withdrawal in red, 1
        // recharge in blue, 2 order completed in amber, and anything else expense in blue.
        when (data?.recordType) {
            0 -> {
                helper?.setText(R.id.tv_use_to, "提现")
                helper?.setTextColor(R.id.tv_amount, Color.parseColor("#FE4F2D"))
            }
            1 -> {
                helper?.setText(R.id.tv_use_to, "充值")
                helper?.setTextColor(R.id.tv_amount, Color.parseColor("#1683FF"))
            }
            2 -> {
                helper?.setText(R.id.tv_use_to, "订单完成")
                helper?.setTextColor(R.id.tv_amount, Color.parseColor("#FFB400"))
            }
            else -> {
                helper?.setText(R.id.tv_use_to, "支出")
                helper?.setTextColor(R.id.tv_amount, Color.parseColor("#1683FF"))
            }
        }
    }
}
