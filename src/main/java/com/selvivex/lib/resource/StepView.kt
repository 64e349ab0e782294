package com.selvivex.lib.resource

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 *    desc   : 时间轴节点: a round point at the centre on a vertical line. type 0 is the first
 *             step (line below the point), 1 a middle step (line through), 2 the last step
 *             (line above the point).
 */
class StepView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pointWidth = 0
    private val lineColor = Color.parseColor("#D5D5D5")

    var type: Int = 1
        set(value) {
            field = value
            invalidate()
        }

    var normalColor: Int = Color.parseColor("#1683FF")
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Diameter of the point in pixels.
     */
    fun setPointWidth(width: Int) {
        pointWidth = width
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        paint.color = lineColor
        paint.strokeWidth = resources.displayMetrics.density
        val top = if (type == 0) cy else 0f
        val bottom = if (type == 2) cy else height.toFloat()
        canvas.drawLine(cx, top, cx, bottom, paint)
        paint.color = normalColor
        canvas.drawCircle(cx, cy, pointWidth / 2f, paint)
    }
}
