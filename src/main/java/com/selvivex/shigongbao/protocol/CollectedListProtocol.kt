package com.selvivex.shigongbao.protocol

/**
 * One page of favourite service providers from /member/business.
 */
data class CollectedListProtocol(val records: List<CollectedServiceInfo>? = null)
