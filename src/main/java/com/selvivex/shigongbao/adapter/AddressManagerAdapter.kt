/*
 * Binds address entries into a list whose row layout depends on the type each entry reports, and
 * opens the edit screen for an entry from its row's edit control. The given empty view is shown
 * when the list has no entries.
 */
package com.selvivex.shigongbao.adapter

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hyphenate.easeui.protocol.EaseCommonAddressProtocol
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.address.EditAddressActivity

class AddressManagerAdapter(emptyView: View, data: MutableList<EaseCommonAddressProtocol>) :
    BaseMultiItemQuickAdapter<EaseCommonAddressProtocol, BaseViewHolder>(data) {


    init {
        setEmptyView(emptyView)

        // Types 0 to 3 each get their own layout, but convert binds the same view ids for every
        // type, so each of these layouts must contain them.
        addItemType(0, R.layout.item_address_manager)
        addItemType(1, R.layout.item_address_manager1)
        addItemType(2, R.layout.item_address_manager2)
        addItemType(3, R.layout.item_address_manager_single)
    }

    override fun convert(helper: BaseViewHolder, item: EaseCommonAddressProtocol) {
        helper.setText(R.id.tvProjectName, item.projectName)
        helper.setText(R.id.tvDetail, item.fullAddress)

        helper.getView<View>(R.id.tv_edit).setOnClickListener {
            EditAddressActivity.start(helper.convertView.context, item)
        }
    }

}
