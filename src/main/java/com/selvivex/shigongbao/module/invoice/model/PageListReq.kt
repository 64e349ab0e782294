/*
 * Carries the page number and page size for a paged list request.
 */
package com.selvivex.shigongbao.module.invoice.model

class PageListReq(
    val pageNum:Int,
    val pageSize:Int
)
