package com.selvivex.shigongbao.protocol

/**
 * 工时span数据协议
 */
data class WorkTimeInfoProtocol(
        /**
         * 有效总时长
         */
        val effectiveTimeLength: Long,

        /**
         * 当前总时长工时
         */
        val totalTimeLength: Long,

        /**
         * 暂停次数
         */
        val suspendTimes: Int,

        /**
         * 暂停时长
         */
        val suspendTimeLength: Long
)
