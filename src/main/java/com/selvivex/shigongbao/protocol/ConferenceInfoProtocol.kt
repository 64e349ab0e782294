package com.selvivex.shigongbao.protocol

/**
 * function:会议信息协议
 *
 */
data class ConferenceInfoProtocol(val conferenceId: String, val password: String)
