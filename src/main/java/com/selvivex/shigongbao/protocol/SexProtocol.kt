package com.selvivex.shigongbao.protocol

import com.contrarywind.interfaces.IPickerViewData

/**
 * A sex picker option: sex 1 男, 2 女; pickerViewText is the label the picker shows.
 */
data class SexProtocol(val sex: Int, private val label: String) : IPickerViewData {
    override fun getPickerViewText(): String = label
}
