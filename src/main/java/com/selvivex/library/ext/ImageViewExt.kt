/*
 * Kotlin shortcuts that load an image URL into the receiving ImageView through GlideUtils, using
 * the view's own context.
 */
package com.selvivex.library.ext

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.selvivex.library.utils.GlideUtils

fun ImageView.load(url: String?) = GlideUtils.load(context, url, this)

fun ImageView.loadCircleImage(url: String?, @DrawableRes placeholder: Int) =
    GlideUtils.loadCircle(context, url, this, placeholder)
