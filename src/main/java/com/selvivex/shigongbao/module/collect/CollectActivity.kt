/*
 * Lists the user's collected service providers in pages of 10 on top of BaseRefreshActivity, and
 * lets each row be removed. getCurrentAdapter supplies the row binding and requestData starts from
 * FIRST_PAGE. getData fetches a page and hands it to fillData along with the empty-state icon and
 * text. Tapping a row's view_click child asks for confirmation, and only after
 * deleteCollectedService succeeds is that adapter position removed.
 */
package com.selvivex.shigongbao.module.collect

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
import com.selvivex.shigongbao.widget.CommonDialogUtil

import io.reactivex.functions.Consumer

class CollectActivity : BaseRefreshActivity<CollectedServiceInfo>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_collect_list
    }

    override fun initViews() {
        // This listener only hears children registered through addOnClickListener in convert,
        // which here means view_click alone.
        recyclerView?.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun SimpleOnItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                when (view?.id) {
                    R.id.view_click -> {
                        // position indexes the adapter's data; if getItem yields null,
                        // deleteService shows no dialog.
                        deleteService(position, this@CollectActivity.adapter?.getItem(position))
                    }
                }
            }
        })
    }

    private fun deleteService(
        position: Int,
        info: CollectedServiceInfo?
    ) {
        info?.let { collectInfo ->
            CommonDialogUtil.showDialog(this, "取消收藏服务商？", null, null, null, object: CommonDialogUtil.OnDialogClickListener{
                override fun onClickPositiveButton() {
                    addDisposable(CompanyRepository.default
                        ?.deleteCollectedService(collectInfo.businessId)
                        ?.subscribe(Consumer {
                            // Only the local row is dropped after the server call succeeds; the
                            // list is not reloaded, so the other rows keep their positions.
                            adapter?.remove(position)
                        }, Consumer {
                            showAPIError(it)
                        }))
                }

                // Cancelling makes no request and leaves the entry in the list.
                override fun onClickNegativeButton() {
                }

            })
        }
    }

    override fun getData(page: Int) {
        addDisposable(
            CompanyRepository.default?.getCollectedServices(page, 10)
            ?.subscribe(Consumer {
            // A null records list is passed on as empty, so fillData can show the empty-state icon
            // and message.
            fillData(it.data.records ?: listOf(), R.mipmap.ic_empty4, "暂无收藏")
        }, Consumer {
            showAPIError(it)
        }))
    }

    override fun getCurrentAdapter(): BaseQuickAdapter<CollectedServiceInfo, BaseViewHolder> {
        return object : BaseQuickAdapter<CollectedServiceInfo, BaseViewHolder>(R.layout.item_collect, arrayListOf()) {
            override fun convert(helper: BaseViewHolder, item: CollectedServiceInfo) {
                helper.setText(R.id.tv_name, item.realName)
                        .setText(R.id.tv_mobile, "联系电话：${item.phone}")
                GlideUtils.load(this@CollectActivity, item.headUrl, helper.getView(R.id.iv_header))
                // Without this registration, taps on view_click would never reach the listener
                // added in initViews.
                helper.addOnClickListener(R.id.view_click)
            }
        }
    }

    override fun requestData() {
        // A refresh reloads from FIRST_PAGE, discarding the page position reached so far.
        getData(FIRST_PAGE)
    }
}
