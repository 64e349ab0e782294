package com.selvivex.lib.router.compact

import android.content.Context
import com.sankuai.waimai.router.common.UriAnnotationHandler
import com.sankuai.waimai.router.core.RootUriHandler
import com.sankuai.waimai.router.core.UriRequest
import com.sankuai.waimai.router.regex.RegexAnnotationHandler

/**
 * Page links (scheme://host/path) go to the registered pages; every other link (actions, web
 * addresses) goes to the regex handlers.
 */
class KBRootUriHandler(context: Context?, private val scheme: String, private val host: String) : RootUriHandler(context) {

    private val pageHandler = UriAnnotationHandler(scheme, host)
    private val regexHandler = RegexAnnotationHandler()

    override fun handle(request: UriRequest): Boolean {
        val uri = request.uri
        return if (uri.scheme == scheme && uri.host == host) pageHandler.handle(request) else regexHandler.handle(request)
    }
}
