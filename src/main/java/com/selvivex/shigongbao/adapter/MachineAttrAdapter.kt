/*
 * Binds each device attribute to a list row, showing its title with a trailing colon in one text
 * view and its value in another.
 */
package com.selvivex.shigongbao.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.protocol.DeviceAttrProtocol

class MachineAttrAdapter(data: List<DeviceAttrProtocol>)
    : BaseQuickAdapter<DeviceAttrProtocol, BaseViewHolder>(R.layout.item_machine_attr, data) {

    override fun convert(helper: BaseViewHolder, data: DeviceAttrProtocol) {
        helper.setText(R.id.tvDeviceAttrName, data.title+":")
        helper.setText(R.id.tvDeviceAttr, data.attr)

    }

}
