/*
 * Holds the remote audio address played when an order is cancelled.
 */
package com.selvivex.shigongbao.constant;

public class VoiceSource {
    // 通知取消订单的声音
    public static final String CANCEL_ORDER = "https://media.builder.example/third/speech/20081213593672188928.mp3";
}
