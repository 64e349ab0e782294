/*
 * Click listener with an empty onClick; the range date picker uses it as its cancel listener.
 */
package com.selvivex.shigongbao.manager

import android.view.View

internal class IgnoredCancelClickRange : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
