/*
 * Holds the route strings for pages and services, and two String extensions turn a path into a
 * full route URI.
 */
package com.selvivex.lib.router

object RC {

    const val SCHEME = "selvivex"
    const val ACTION = "action"
    const val PAGE = "page"

    const val PAGE_HOME = "/home"
    const val PAGE_LOGIN = "/login"
    const val PAGE_WEB = "/webview"
    const val PAGE_MSG_LIST = "/message_list"
    const val PAGE_SETTING = "/setting"
    const val PAGE_USER_INFO = "/user_info"
    const val PAGE_ORDER_LIST = "/order_list"
    const val PAGE_ORDER_DETAIL = "/order_detail"
    const val PAGE_BIDDING = "/order_bidding"
    const val PAGE_BIDDING_DETAIL = "/order_bidding_detail"
    const val PAGE_BILL_LIST = "/bill_list"
    const val PAGE_FEEDBACK = "/feedback"
    const val PAGE_IMAGE_VIEWER = "/image_viewer"

    const val SERVICE_USER = "service_user"
    const val SERVICE_TOKEN = "service_token"

}

fun String.insertPagePrefix() = "${RC.SCHEME}://${RC.PAGE}$this"

fun String.insertActionPrefix() = "${RC.SCHEME}://${RC.ACTION}$this"
