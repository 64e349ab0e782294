/*
 * Reads color and listener from ClickData when drawing and when tapped, so later changes to that
 * object take effect.
 */
package com.selvivex.library.widget.texturlspan

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A tappable run of text in clickData's color, without underline.
 */
class TextUrlSpan(private val clickData: ClickData) : ClickableSpan() {

    override fun onClick(widget: View) {
        // Both forms are called; the interface's empty defaults let a listener override just one.
        clickData.clickListenner?.onClick(widget)
        clickData.clickListenner?.click(clickData)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = clickData.color
        ds.isUnderlineText = false
    }
}
