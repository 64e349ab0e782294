/*
 * A LinearLayout that inflates the empty-list layout into itself on construction; callers then set
 * its picture and message through updateUI.
 */
package com.selvivex.library.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selvivex.library.R

class EmptyView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.layout_list_empty, this)
    }

    fun updateUI(emptyImage: Int, text: String) {
        // A resource id of 0 means none was given, so the default no-data drawable is shown
        // instead.
        findViewById<ImageView>(R.id.iv_list_empty).setImageResource(if (emptyImage == 0) R.drawable.ic_no_data else emptyImage)
        findViewById<TextView>(R.id.tv_list_error).apply {
            this.text = text
        }
    }

}
