/*
 * Returns true for every touch without passing it on, so the list can't be scrolled or tapped, and
 * no child view ever gets the touch.
 */
package com.selvivex.shigongbao.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class NoEventRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        return true
    }
}
