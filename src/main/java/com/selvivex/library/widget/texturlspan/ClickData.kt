package com.selvivex.library.widget.texturlspan

/**
 * What a TextUrlSpan draws and whom it tells about a tap.
 */
class ClickData {
    var color: Int = 0
    var clickListenner: TextUrlClickListenner? = null
}
