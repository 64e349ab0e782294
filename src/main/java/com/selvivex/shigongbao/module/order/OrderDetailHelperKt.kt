@file:JvmName("OrderDetailHelperKt")

package com.selvivex.shigongbao.module.order

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.selvivex.library.utils.ScreenUtils
import com.selvivex.shigongbao.R

/**
 * Builds a button from the option's text, tag and style.
 */
fun OrderOptionButton.button(context: Context): TextView {
    val button = TextView(context)
    button.text = this.text
    button.tag = this.tag
    // Styles 0 to 2 set background and text color; any other style value keeps the TextView
    // defaults for both.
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
    // Style 3 gets 25 dp side padding and all others 12 dp; vertical padding is always 5 dp.
    val dip25 = ScreenUtils.dip2px(context, if (3 == this.style) 25f else 12f).toFloat()
    val dip5 = ScreenUtils.dip2px(context, 5f).toFloat()
    button.setPadding(dip25.toInt(), dip5.toInt(), dip25.toInt(), dip5.toInt())
    return button
}
