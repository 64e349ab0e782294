/*
 * Builds the empty-list placeholder from layout_list_empty. It is inflated against the parent only
 * for layout params and is not attached, so the caller must add it.
 */
package com.selvivex.shigongbao.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import com.selvivex.shigongbao.R

/**
 * 空布局
 */
object WidgetHelper {
    fun emptyView(context: Context, @DrawableRes emptyImage: Int, text: String, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        val empty = inflater.inflate(R.layout.layout_list_empty, parent, false)
        val iv = empty.findViewById<ImageView>(R.id.iv_list_empty)
        val tv = empty.findViewById<TextView>(R.id.tv_list_error)
        // Passing 0 for emptyImage picks the default image.
        iv?.setImageResource(if (emptyImage == 0) R.drawable.ic_no_data else emptyImage)
        // With empty text, the label keeps the text set in the layout.
        if (tv != null && text.isNotEmpty()) {
            tv.text = text
        }
        return empty
    }
}
