/*
 * Lists system notices, setting each row's text to the message content and its time label to what
 * TimeUtils.CalculateTime returns for the notice's sysUpdateTime.
 */
package com.selvivex.shigongbao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.library.utils.TimeUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.protocol.NoticesProtocol

class SysMessageAdapter(data: List<NoticesProtocol.ListBean>) : BaseQuickAdapter<NoticesProtocol.ListBean, BaseViewHolder>(R.layout.item_system_message, data) {

    override fun convert(holder: BaseViewHolder, data: NoticesProtocol.ListBean) {
        holder.setText(R.id.tv_message_content, data.messageContent)
        holder.setText(R.id.tv_message_time, TimeUtils.CalculateTime(data.sysUpdateTime))
    }
}
