package com.selvivex.shigongbao.widget.product

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Base of the lease views that MechanicalLeaseView switches between; each subclass inflates its own layout into it.
 */
abstract class BaseLeaseView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
