/*
 * Holds one address as a serializable list item, and its type code tells a multi-type adapter
 * whether to draw it as a group's head, middle, tail or only entry.
 */
package com.hyphenate.easeui.protocol

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

data class EaseCommonAddressProtocol(
    val projectId: String,
    val addressId: String,
    var projectName: String,
    var fullAddress: String,
    var province: String,
    var city: String,
    var area: String,
    var longitude: String,
    var latitude: String,
    var type: Int = 0
    /**
     * Item type
     * 分头中尾显示item的数据协议
     */
) : Serializable, MultiItemEntity {

    /** 0为头部，1为中间，2为尾部，3为单个 */
    fun setIsHeader() {
        type = 0
    }

    /**
     * Code 3 marks a group with one entry, which is both first and last.
     */
    fun setIsSingle() {
        type = 3
    }

    fun setIsBody() {
        type = 1
    }

    fun setIsFooter() {
        type = 2
    }

    override fun getItemType(): Int {
        return type
    }
}
