/*
 * Lists system notices page by page on top of BaseRefreshFragment and marks the unread ones it
 * loaded as read. getData fetches a page from UserRepository, passes the list to fillData with an
 * empty-state text, then gathers the ids whose readStatus is 0 and sends them in one setRead call.
 * Failures from either request go to showAPIError.
 */
package com.selvivex.shigongbao.module.message

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.library.base.BaseRefreshFragment
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.SysMessageAdapter
import com.selvivex.shigongbao.data.repository.UserRepository
import com.selvivex.shigongbao.data.showAPIError
import com.selvivex.shigongbao.protocol.NoticesProtocol

class NoticeFragment : BaseRefreshFragment<NoticesProtocol.ListBean>() {
    override fun getData(page: Int) {
        // The request uses the base class's currentPage and DEFAULT_LIMIT; when
        // UserRepository.default is null nothing is sent and no callback runs.
        val observable = UserRepository.default?.getNotice(currentPage, DEFAULT_LIMIT)
        observable?.subscribe({
            fillData(it.data.messageRespList, "还没有系统消息")
            // A missing data object or list, or an empty page, leads to no read request.
            if (it.data != null && it.data.messageRespList != null && it.data.messageRespList.size > 0) {
                val ids = ArrayList<String>()
                for (bean in it.data.messageRespList) {
                    // Only readStatus 0 counts as unread: a page with statuses 0, 1, 0 sends two
                    // ids.
                    if (bean.readStatus == 0) {
                        ids.add(bean.messageId)
                    }
                }
                // The network call is skipped when every notice on the page is already read.
                if (ids.size > 0) {

                    readMessage(ids)
                }
            }
        }, {
            showAPIError(activity, it)
        })
    }

    override fun getCurrentAdapter(): BaseQuickAdapter<NoticesProtocol.ListBean, BaseViewHolder> {
        // The adapter starts empty; rows arrive through fillData.
        return SysMessageAdapter(ArrayList())
    }

    private fun readMessage(ids: ArrayList<String>) {
        val observable = UserRepository.default?.setRead(ids)
        // A successful result is ignored; only errors are shown.
        observable?.subscribe({
        }, {
            showAPIError(activity, it)
        })
    }

    override fun getLayoutId() = R.layout.layout_refresh

    override fun initViews(view: View) {
    }
}
