/*
 * Time-change listener that does nothing; the range date picker uses it, so wheel scrolling
 * reports nothing to callers.
 */
package com.selvivex.shigongbao.manager

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import java.util.Date

internal class IgnoredTimeChangeRange : OnTimeSelectChangeListener {
    override fun onTimeSelectChanged(date: Date?) {
    }

}
