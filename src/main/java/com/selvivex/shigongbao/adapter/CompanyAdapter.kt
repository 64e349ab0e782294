/*
 * Lists company names one per row. Each row's container is registered as a child-click target, so
 * taps are reported through the base adapter's item child click listener.
 */
package com.selvivex.shigongbao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.interfaces.OnItemClickListener
import com.selvivex.shigongbao.protocol.CompanyAuthProtocol

class CompanyAdapter(data: List<CompanyAuthProtocol.CompanyListBean>) :
    BaseQuickAdapter<CompanyAuthProtocol.CompanyListBean, BaseViewHolder>(R.layout.item_company, data) {

    lateinit var listener: OnItemClickListener

    override fun convert(helper: BaseViewHolder, data: CompanyAuthProtocol.CompanyListBean) {
        helper.setText(R.id.item_company_name_tv, data.companyName)
        helper.addOnClickListener(R.id.item_single_company)
    }
}
