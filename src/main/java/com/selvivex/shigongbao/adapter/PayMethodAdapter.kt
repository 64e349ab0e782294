/*
 * Lists bank cards as payment options, showing bank name, card number and a checked state taken
 * from a parallel Boolean list supplied through setCheckStatus.
 */
package com.selvivex.shigongbao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.protocol.BankCardProtocol

class PayMethodAdapter(data: List<BankCardProtocol.BankCardVOListBean>) : BaseQuickAdapter<BankCardProtocol.BankCardVOListBean, BaseViewHolder>(R.layout.item_checkout, data) {
    private var checkStatus: List<Boolean> = ArrayList()

    fun setCheckStatus(status: List<Boolean>) {
        checkStatus = status
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, data: BankCardProtocol.BankCardVOListBean) {
        helper.setText(R.id.tvPayType, data.bankName)
        // Asterisks are stripped, so a masked number such as ****1234 shows as 1234.
        helper.setText(R.id.tvCardNumber, data.bankCardNo.replace("*", ""))
        helper.addOnClickListener(R.id.tvAddCard)
        // checkStatus is indexed by layout position, so it needs at least one entry per card
        // before rows are bound.
        helper.setChecked(R.id.ivPaySelectedStatus, checkStatus[helper.layoutPosition])
    }
}
