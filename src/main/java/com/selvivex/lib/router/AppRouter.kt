package com.selvivex.lib.router

import android.content.Context
import com.sankuai.waimai.router.Router

/**
 * Opens app pages by their RC.PAGE_ path (e.g. "/login") through the router.
 */
object AppRouter {

    @JvmStatic
    fun openPath(context: Context, path: String) = Router.startUri(context, path.insertPagePrefix())

}
