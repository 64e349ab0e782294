/*
 * Push notification settings request; both switches default to enabled.
 */
package com.selvivex.shigongbao.bean

class PushSetRequest {
    var allNotify = true;//是否开启非情报信息通知
    var infoNotify = true//是否开启情报通知
}
