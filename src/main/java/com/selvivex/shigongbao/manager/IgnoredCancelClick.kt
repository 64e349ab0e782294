/*
 * Click listener whose onClick does nothing; the title-based date picker uses it as its cancel
 * listener.
 */
package com.selvivex.shigongbao.manager

import android.view.View

internal class IgnoredCancelClick : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
