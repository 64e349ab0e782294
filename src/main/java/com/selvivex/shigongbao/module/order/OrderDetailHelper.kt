/*
 * Maps an integer order status to what the order detail screen shows: header kind, timer kind,
 * action buttons, cancel prompt, background and icon images, and whether the construction log and
 * live entries appear. Each method is a pure lookup on the status, so callers can use them in any
 * order. The top-level extension turns one OrderOptionButton into a styled TextView that carries
 * its tag. buttonLayoutParam supplies the left margin used when such buttons sit side by side in a
 * row.
 */
package com.selvivex.shigongbao.module.order

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import com.selvivex.library.utils.ScreenUtils
import com.selvivex.shigongbao.R

object OrderDetailHelper {

    fun orderHeaderType(orderStatus: Int): OrderHeaderType {
        return when (orderStatus) {
            // Statuses 6 and 1 show a timer header and every other status shows the status header,
            // so orderTimerType only matters for these two.
            6, 1 -> OrderHeaderType.TIMER
            else -> OrderHeaderType.STATUS
        }
    }

    fun orderTimerType(orderStatus: Int): OrderTimerType {
        return if (1 == orderStatus) {
            OrderTimerType.MATCH
        } else {
            OrderTimerType.PAY
        }
    }

    /**
     * Buttons are added in display order, and a status not listed yields an empty list. For
     * example, status 3 gives no buttons, while status 4 gives CALL_SERVICE then BUY_AGAIN when
     * paid, or PAY when not.
     */
    fun orderOptions(orderStatus: Int, paid: Boolean): MutableList<OrderOptionButton> {
        val options = mutableListOf<OrderOptionButton>()
        when (orderStatus) {
            6->{
                options.add(OrderOptionButton.CANCEL)
                options.add(OrderOptionButton.PAY)
            }
            4->{
                options.add(OrderOptionButton.CALL_SERVICE)
                options.add(if(paid) OrderOptionButton.BUY_AGAIN else OrderOptionButton.PAY)
            }
            21->{
                options.add(OrderOptionButton.CANCEL)
                options.add(OrderOptionButton.WAIT_CONFIRM)
            }
            30->{
                options.add(OrderOptionButton.CANCEL)
                options.add(OrderOptionButton.SING)
            }
            5->{
                options.add(OrderOptionButton.DELETE)
            }
            1->{
                options.add(OrderOptionButton.CANCEL)
            }
            2->{
                options.add(OrderOptionButton.CANCEL)
            }
            40->{
                options.add(OrderOptionButton.CANCEL)
            }
        }
        return options
    }

    fun buttonLayoutParam(context: Context): LinearLayout.LayoutParams {
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A 10dp left margin, converted to pixels for the device density, separates adjacent
        // buttons.
        layoutParams.setMargins(ScreenUtils.dip2px(context, 10f), 0, 0, 0)
        return layoutParams
    }

    /**
     * Only statuses 2 and 6 have a prompt; any other status returns an empty string.
     */
    fun cancelMessage(orderStatus: Int): String{
        return if(2 == orderStatus){
            "服务商正在赶来的路上，是否确认取消？"
        }else if(6 == orderStatus){
            "是否确定取消本次订单？"
        }else{
            ""
        }
    }

    @DrawableRes
    fun orderBackground(orderStatus: Int): Int{
        return when (orderStatus) {
            4 -> R.mipmap.bg_order_detail_1
            6 -> R.mipmap.bg_order_detail_3
            else -> R.mipmap.bg_order_detail_2
        }
    }

    @DrawableRes
    fun orderStatusIcon(orderStatus: Int): Int {
        return when (orderStatus) {
            2, 3, 10, 20 -> R.mipmap.icon_order_status_4
            30, 40 -> R.mipmap.icon_order_status_2
            5 -> R.mipmap.icon_order_status_1
            else -> R.mipmap.icon_order_status_3
        }
    }

    @DrawableRes
    fun orderTimerBackground(orderStatus: Int): Int {
        return if (1 == orderStatus) R.mipmap.bg_order_timer_2 else R.mipmap.bg_order_timer_3
    }

    /**
     * Status 4 shows the construction log but not the live entry, which only statuses 3 and 10
     * get.
     */
    fun showConstructionLog(orderStatus: Int): Boolean {
        return 3 == orderStatus
                || 10 == orderStatus
                || 4 == orderStatus
    }

    fun showLive(orderStatus: Int): Boolean{
        return 3 == orderStatus
                || 10 == orderStatus
    }

}

/**
 * Styles 0, 1 and 2 set the background and text colour, and any other style keeps the TextView
 * defaults. Style 3 alone gets 25dp of horizontal padding instead of 12dp.
 */
fun OrderOptionButton.button(context: Context): TextView {
    val button = TextView(context)
    button.text = this.text
    button.tag = this.tag
    when (this.style) {
        0 -> {
            button.setBackgroundResource(R.drawable.xml_bg_button)
            button.setTextColor(ResourcesCompat.getColor(context.resources, R.color.cor_1683ff, null))
        }
        1 -> {
            button.setBackgroundResource(R.drawable.xml_bg_button_blue)
            button.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
        }
        2 -> {
            button.setBackgroundResource(R.drawable.xml_bg_button_grey)
            button.setTextColor(ResourcesCompat.getColor(context.resources, R.color.color666666, null))
        }
    }
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    val horizontalPadding = ScreenUtils.dip2px(context, if (3 == this.style) 25f else 12f)
    val verticalPadding = ScreenUtils.dip2px(context, 5f)
    button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
    return button
}
