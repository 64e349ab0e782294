package com.selvivex.shigongbao.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Container that draws a soft shadow behind its children while setDrawShadow(true) (the selected carousel item).
 */
class ShadowContainer : FrameLayout {
    private var drawShadow = false
    private val shadowRadius = 8 * resources.displayMetrics.density
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        setShadowLayer(shadowRadius, 0f, shadowRadius / 4, Color.argb(60, 0, 0, 0))
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        setWillNotDraw(false)
        // Shadow layers are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setDrawShadow(drawShadow: Boolean) {
        this.drawShadow = drawShadow
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (drawShadow) {
            val rect = RectF(shadowRadius, shadowRadius, width - shadowRadius, height - shadowRadius)
            canvas.drawRoundRect(rect, shadowRadius, shadowRadius, shadowPaint)
        }
        super.dispatchDraw(canvas)
    }
}
