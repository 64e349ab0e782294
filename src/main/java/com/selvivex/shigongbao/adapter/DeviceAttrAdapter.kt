/*
 * Shows each device attribute in its own row as the title, a full-width colon, and then the value.
 */
package com.selvivex.shigongbao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.protocol.DeviceAttrProtocol

class DeviceAttrAdapter(data: List<DeviceAttrProtocol>) :
    BaseQuickAdapter<DeviceAttrProtocol, BaseViewHolder>(R.layout.item_device_attr, data) {

    override fun convert(helper: BaseViewHolder, data: DeviceAttrProtocol) {
        helper.setText(R.id.tvDeviceAttrName, data.title + "：")
        helper.setText(R.id.tvDeviceAttr, data.attr)
    }
}
