package com.selvivex.lib.router.compact

import com.sankuai.waimai.router.core.UriHandler
import com.sankuai.waimai.router.core.UriRequest
import com.selvivex.library.WebActivity

/**
 * Web addresses (http/https) open in the app's WebActivity; an optional "title" extra titles it.
 */
class BrowserUriHandler : UriHandler() {

    override fun handle(request: UriRequest): Boolean {
        WebActivity.start(request.context, request.uri.toString(), request.extras.getString("title") ?: "")
        return true
    }
}
