package com.selvivex.lib.router.compact

import com.sankuai.waimai.router.core.UriHandler
import com.sankuai.waimai.router.core.UriRequest
import org.simple.eventbus.EventBus

/**
 * An action link (selvivex://action/<name>) opens no page: it posts the link to the EventBus under
 * the tag <name>, for whichever screen subscribes to it.
 */
class ActionUriHandler : UriHandler() {

    override fun handle(request: UriRequest): Boolean {
        val name = request.uri.path?.trimStart('/')
        if (name.isNullOrEmpty()) return false
        EventBus.getDefault().post(request.uri.toString(), name)
        return true
    }
}
