/*
 * Shows the user's companies as a paged list and hands the tapped company back to the caller.
 * getData() loads pages of 5 into companys, the same list the adapter was built with. A click on
 * an item's child view reads that list at the clicked position, returns the company's name and id
 * with result code 1, and closes the screen.
 */
package com.selvivex.shigongbao.module.auth

import android.content.Intent
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.selvivex.library.base.BaseRefreshActivity
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.CompanyAdapter
import com.selvivex.shigongbao.data.repository.CompanyRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.protocol.CompanyAuthProtocol

import io.reactivex.functions.Consumer

/**
 *@Description : 我的公司列表
 *
 *
 */
class CompanyListActivity : BaseRefreshActivity<CompanyAuthProtocol.CompanyListBean>() {

    /**
     * Shared by the adapter and the click handler, so the position from a click indexes the row
     * the adapter shows.
     */
    var companys: ArrayList<CompanyAuthProtocol.CompanyListBean> = ArrayList()

    override fun initViews() {
        // This listener reacts to clicks on child views inside an item, not on the whole row.
        recyclerView?.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun SimpleOnItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val intent =  Intent()
                intent.putExtra("companyName", companys[position].companyName)
                intent.putExtra("companyId", companys[position].companyId)
                // The result code is 1 rather than RESULT_OK, so the caller has to check for 1 and
                // then read "companyName" and "companyId" from the intent.
                setResult(1, intent)
                finish()
            }
        })
    }

    override fun getCurrentAdapter(): BaseQuickAdapter<CompanyAuthProtocol.CompanyListBean, BaseViewHolder> = CompanyAdapter(companys)

    override fun getLayoutId(): Int = R.layout.activity_company_list

    override fun getData(page: Int) {
        // Pages hold 5 items; the first page clears the list first so a refresh does not duplicate
        // entries.
        CompanyRepository.getDefault()?.getList(page, 5)?.subscribe(Consumer {
            if (page == FIRST_PAGE) {
                companys.clear()
            }
            companys.addAll(it.data.companyList)
            fillData(it.data.companyList, "暂无所属公司")
        }, Consumer {
            showAPIError(it)
        })
    }

    override fun requestData() {}

}
