package com.selvivex.shigongbao.protocol

/**
 * A sex picker option: sex 1 男, 2 女; pickerViewText is the label the picker shows.
 */
data class SexProtocol(val sex: Int, val pickerViewText: String)
