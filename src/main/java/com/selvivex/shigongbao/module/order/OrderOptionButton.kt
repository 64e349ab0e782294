/*
 * Lists order action buttons, each pairing a display label with a style number and a string tag.
 */
package com.selvivex.shigongbao.module.order

enum class OrderOptionButton(val text: String, val style: Int, val tag: String) {
    CANCEL("取消订单",0,"cancel"),
    SING("立即签约",1,"sign"),
    PAY("立即支付",1,"pay"),
    BUY_AGAIN("再来一单",1,"buy_again"),
    DELETE("删除",2,"delete"),
    CALL_SERVICE("联系客服",0,"call_service"),
    WAIT_CONFIRM("确认订单",1,"wait_confirm")
}
