package com.selvivex.library.widget.texturlspan

import android.view.View

/**
 * Told about a tap on a TextUrlSpan; implement whichever of the two forms is needed.
 */
interface TextUrlClickListenner {
    fun onClick(view: View) {}
    fun click(clickData: ClickData) {}
}
