/*
 * Subclasses the push SDK's PushService and adds no behavior of its own.
 */
package com.selvivex.shigongbao.service

import com.igexin.sdk.PushService

class KBPushService : PushService() {
}
