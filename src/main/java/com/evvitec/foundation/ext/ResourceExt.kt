package com.evvitec.foundation.ext

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

fun Int.toResDimen(context: Context) = context.resources.getDimension(this)

fun Int.toResColor(context: Context) = ContextCompat.getColor(context, this)

fun Int.toResString(context: Context, vararg args: Any): String = context.getString(this, *args)

fun Int.toResDrawable(context: Context) = ContextCompat.getDrawable(context, this)

/**
 * Uses system density, not a context's; rounds to the nearest pixel, so 10.dp() at density 2
 * gives 20f.
 */
fun Int.dp(): Float {
    val scale: Float = Resources.getSystem().displayMetrics.density
    return (this * scale + 0.5f).toInt().toFloat()
}
