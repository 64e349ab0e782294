/*
 * Passes the submitted date to OnDataSelectListener unchanged as a java.util.Date. The title-based
 * showTimePickerView uses it.
 */
package com.selvivex.shigongbao.manager

import android.view.View
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.selvivex.shigongbao.interfaces.OnDataSelectListener
import java.util.Date

internal class TimeSelectDateListener(private val listener: OnDataSelectListener) :
    OnTimeSelectListener {
    override fun onTimeSelect(date: Date, v: View?) {
        listener.onSelected(date)
    }

}
