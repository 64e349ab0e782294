/*
 * Carries a work-record detail payload as plain immutable data classes: creator avatar, name and
 * date over a list of groups, each holding timed entries tied to a conference id.
 */
package com.selvivex.shigongbao.protocol

data class WorkRecordDetailProtocol(
    /**
     * 头像
     */
    val headUrl: String,

    /**
     * 创建名字
     */
    val createName: String,

    /**
     * 创建时间
     */
    val createDate: String,

    /**
     * 会议列表
     */
    val list: List<WorkRecordDetail>
) {
    /**
     * Its entry list is mutable, so entries can be added or removed in place, unlike the outer
     * read-only list.
     */
    data class WorkRecordDetail(
        val list: MutableList<WorkItemDetail>
    ) {
        data class WorkItemDetail(
            /**
             * 会议id
             */
            val tempConferenceId: String,

            /**
             * 记录类型
             */
            val tempType: Int,

            /**
             * 记录时长
             */
            val timeLength: Long,

            /**
             * 创建时间
             */
            val createTime: Long
        )
    }
}
