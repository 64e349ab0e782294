/*
 * Inflates a fixed empty-state layout into itself and lets callers change its picture, its message
 * and its single button after construction.
 */
package com.selvivex.lib.resource

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 *    desc   : 空布局
 */
class CommonEmptyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val ivEmpty: ImageView
    private val tvMessage: TextView
    private val btnRefresh: Button

    init {
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the findViewById calls below only succeed after this line runs.
        LayoutInflater.from(context).inflate(R.layout.layout_common_empty, this)
        ivEmpty = findViewById(R.id.iv_empty)
        tvMessage = findViewById(R.id.tv_message)
        btnRefresh = findViewById(R.id.btn_refresh)
    }

    fun setImage(@DrawableRes resId: Int) {
        ivEmpty.setImageResource(resId)
    }

    fun setMessage(msg: CharSequence) {
        tvMessage.text = msg
    }

    fun setButton(text: String, visible: Boolean, listener: (() -> Unit)? = null) {
        btnRefresh.text = text
        btnRefresh.visibility = if (visible) View.VISIBLE else View.GONE
        // Each call replaces the previous listener; with a null listener the button still takes
        // clicks but does nothing.
        btnRefresh.setOnClickListener { listener?.invoke() }
    }

    /**
     * The block runs with the button as receiver, for styling beyond its text and visibility.
     */
    fun setButtonStyle(block: Button.() -> Unit) {
        btnRefresh.block()
    }

}
