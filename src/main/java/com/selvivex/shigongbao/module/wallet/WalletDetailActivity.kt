/*
 * Paged transaction list built on BaseRefreshActivity. getData(page) fetches one page from
 * WalletRepository and tags each item's type by its position in that page. It then passes the list
 * to fillData along with an empty-state message. An empty list passes null. A failed request shows
 * the error and fills an empty list.
 */
package com.selvivex.shigongbao.module.wallet

import com.chad.library.adapter.base.BaseQuickAdapter
import com.selvivex.library.base.BaseRefreshActivity
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.WalletDetailAdapter
import com.selvivex.shigongbao.data.repository.WalletRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.protocol.WalletDetailProtocol

class WalletDetailActivity : BaseRefreshActivity<WalletDetailProtocol.ListBean>() {


    override fun getLayoutId(): Int {
        return R.layout.activity_wallet_detail
    }

    override fun initViews() {

    }

    override fun requestData() {

    }


    override fun getData(page: Int) {
        WalletRepository.getDefault()?.getWalletDetail(page)?.subscribe({
            it.data.list?.let {
                if (it.isEmpty()) {
                    fillData(null, "当前还没有交易记录")
                } else if (it.size == 1) {
                    it[0].type = 3
                    fillData(it, "当前还没有交易记录")
                } else {
                    it.forEachIndexed { index, item ->
                        when (index) {
                            0 -> item.type = 0
                            // Size is at least 2 in this branch, so index 0 and size-1 never
                            // coincide.
                            it.size-1 -> item.type = 2
                            else -> item.type = 1
                        }
                    }
                    fillData(it, "当前还没有交易记录")
                }
            }
        }, {
            showAPIError(this, it)
            fillData(ArrayList())
        })
    }

    override fun getCurrentAdapter(): BaseQuickAdapter<WalletDetailProtocol.ListBean, *> {
        return WalletDetailAdapter(arrayListOf())
    }
}
