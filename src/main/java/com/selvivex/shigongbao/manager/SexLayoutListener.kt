/*
 * Wires the sex picker's finish button to push the wheel's selection into
 * PickerViewFactory.selectedSex, close the dialog, and send that label string to the caller.
 */
package com.selvivex.shigongbao.manager

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.interfaces.OnDataSelectListener

internal class SexLayoutListener(private val listener: OnDataSelectListener) : CustomListener{
    override fun customLayout(v: View) {
        val tvFinish = v.findViewById<TextView>(R.id.tv_finish)
        tvFinish.setOnClickListener {
            if (PickerViewFactory.pvCustomOptions != null) {
                // returnData must run before selectedSex is read below, or the caller gets the
                // previous choice.
                PickerViewFactory.pvCustomOptions?.returnData()
                PickerViewFactory.pvCustomOptions?.dismiss()
            }
            listener.onSelected(PickerViewFactory.selectedSex)
        }
    }
}
