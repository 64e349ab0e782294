/*
 * Converts the submitted date to epoch milliseconds (Date.time, a Long) for OnDataSelectListener.
 * The range showTimePickerView uses it.
 */
package com.selvivex.shigongbao.manager

import android.view.View
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.selvivex.shigongbao.interfaces.OnDataSelectListener
import java.util.Date

internal class TimeSelectMillisListener(private val listener: OnDataSelectListener) :
    OnTimeSelectListener {
    override fun onTimeSelect(date: Date, v: View?) {
        listener.onSelected(date.time)
    }
}
