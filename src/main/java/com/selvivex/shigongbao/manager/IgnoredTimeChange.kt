/*
 * Time-change listener with an empty body; the title-based date picker uses it, so scrolling the
 * wheels reports nothing.
 */
package com.selvivex.shigongbao.manager

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import java.util.Date

internal class IgnoredTimeChange : OnTimeSelectChangeListener {
    override fun onTimeSelectChanged(date: Date?) {

    }
}
