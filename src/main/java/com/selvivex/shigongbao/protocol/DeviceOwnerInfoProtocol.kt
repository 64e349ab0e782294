package com.selvivex.shigongbao.protocol

/**
 * function:设备所有者信息
 *
 */
data class DeviceOwnerInfoProtocol(
    val userId: String,
    val realName: String,
    val headUrl: String,
    val phone: String,
    val deviceName: String,
    val effectiveTotalTimeLength: Long
)
