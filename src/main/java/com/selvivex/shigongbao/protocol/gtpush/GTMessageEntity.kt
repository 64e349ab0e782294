/*
 * Push message carrying an Int type, a generic payload and a voice URL.
 */
package com.selvivex.shigongbao.protocol.gtpush

data class GTMessageEntity<T : Any?>(
        val type: Int,
        val payload: T,
        // 互动语音
        val voiceUrl: String
)
