package com.selvivex.shigongbao.protocol

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 工作记录列表
 */
@Parcelize
data class WorkRecordListProtocol(
    /**
     * 当前总计时记录
     */
    val timeLength: Long,

    /**
     * 创建时间
     */
    val createDate: String
) : Parcelable
