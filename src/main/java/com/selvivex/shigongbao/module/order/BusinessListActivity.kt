/*
 * Shows a paged list of collected services and lets the user pick one to hand back to the caller.
 * The anonymous adapter from getCurrentAdapter binds name, phone and avatar and registers
 * tv_select as a clickable child. The touch listener added in initViews reacts to that child by
 * putting the row's CollectedServiceInfo into the result Intent under RESULT_KEY and finishing.
 * REQUEST_CODE and RESULT_KEY are the constants a caller can use to start this screen for a result
 * and read the chosen item.
 */
package com.selvivex.shigongbao.module.order

import android.app.Activity
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.selvivex.library.base.BaseRefreshActivity
import com.selvivex.library.utils.GlideUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.data.repository.CompanyRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.protocol.CollectedServiceInfo

/**
 * 收藏列表界面
 */
class BusinessListActivity : BaseRefreshActivity<CollectedServiceInfo>() {
    companion object{
        const val RESULT_KEY = "business_data"
        const val REQUEST_CODE = 0x1001
    }
    override fun getLayoutId() = R.layout.activity_business_list

    override fun initViews() {
        // Child clicks only arrive for views registered with addOnClickListener in convert, so
        // tv_select is the only id that reaches the when branch.
        recyclerView?.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun SimpleOnItemChildClick(
                quickAdapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                val viewId = view?.id
                when(viewId){
                    R.id.tv_select->{
                        //单选，选择返回事件。
                        val data = adapter?.data?.get(position)
                        data?.run {
                            // putExtra with a CollectedServiceInfo requires that class to be
                            // Parcelable or Serializable.
                            setResult(Activity.RESULT_OK,Intent().apply {
                                putExtra(RESULT_KEY,data)
                            })
                        }
                        // The screen finishes even when no row was found, in which case the caller
                        // gets the default RESULT_CANCELED.
                        finish()
                    }
                }
            }
        })
    }

    override fun getData(page: Int) {
        val disposable =
            CompanyRepository.default?.getCollectedServices(page, 10)?.subscribe({
                fillData(
                    it.data.records ?: listOf(), R.mipmap.ic_empty4, "暂无收藏"
                )
            }, {
                showAPIError(this, it)
            })
        addDisposable(disposable)
    }

    override fun getCurrentAdapter() =
        object : BaseQuickAdapter<CollectedServiceInfo, BaseViewHolder>(R.layout.item_business_info, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: CollectedServiceInfo) {
                holder.setText(R.id.tv_name, item.realName)
                    .setText(R.id.tv_mobile, "联系电话：${item.phone}")
                GlideUtils.load(
                    this@BusinessListActivity, item.headUrl, holder.getView(R.id.iv_header)
                )
                // Registering tv_select here is what lets the listener in initViews receive its
                // clicks.
                holder.addOnClickListener(R.id.tv_select)
            }
        }

    /**
     * A reload always restarts from FIRST_PAGE.
     */
    override fun requestData() {
       getData(FIRST_PAGE)
    }
}
