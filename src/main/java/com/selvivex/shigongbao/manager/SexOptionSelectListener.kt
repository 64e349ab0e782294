package com.selvivex.shigongbao.manager

import android.view.View
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.selvivex.shigongbao.protocol.SexProtocol
import java.util.ArrayList

internal class SexOptionSelectListener(private val sexItems: ArrayList<SexProtocol>) : OnOptionsSelectListener{
    /**
     * options1 indexes sexItems; the sex wheel has one level, so options2 and options3 are unused.
     */
    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
        //返回的分别是三个级别的选中位置
        PickerViewFactory.selectedSex = sexItems[options1].pickerViewText
    }

}
