/*
 * Shows a two-pane equipment picker: seven categories in the left list and, on the right, the
 * labels of the items in the chosen category, and it returns the picked item to its caller. A
 * category choice arrives as an EventBus event tagged selectDevice. selectDevice handles it on the
 * main thread, remembering the category and swapping the label set. Picking a label ends the
 * activity with RESULT_OK and both names as extras.
 */
package com.selvivex.shigongbao.module.device

import android.content.Intent
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.donkingliang.labels.LabelsView
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.adapter.SelectDeviceAdapter
import com.selvivex.shigongbao.base.BaseDefaultActivity

import kotlinx.android.synthetic.main.activity_select_device.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class SelectDeviceActivity : BaseDefaultActivity() {

    /**
     * Each entry's index matches the branch in selectDevice that loads its item list, so both must
     * change together.
     */
    private val mDeviceType = listOf(
        "土方机械",
        "起重机械",
        "高空作业",
        "道路机械",
        "打桩机械",
        "电气设备",
        "混凝土机械"
    )
    private val mTuFang = listOf("挖掘机", "轮式挖掘机", "长臂挖掘机", "伸缩臂挖掘机", "装载机", "推土机", "自卸车")
    private val mQiZhong = listOf("汽车吊", "叉车", "履带吊", "施工升降机", "塔吊")
    private val mGaoKong = listOf("剪叉系列", "汽车系列", "屈臂系列", "直臂系列", "桅杆系列")
    private val mDaoLu = listOf(
        "平地机",
        "铣刨机",
        "路拌机",
        "沥青摊铺机",
        "单钢轮压路机",
        "双钢轮压路机",
        "粉料洒布车",
        "同步封层车",
        "稀浆封层车",
        "路面破碎车",
        "洒水车"
    )
    private val mDaZhuang = listOf("旋挖机", "定向钻", "螺旋钻", "多轴钻机", "锚杆钻机", "循环钻机", "静力压桩机", "柴油打桩机", "连续墙爪机")
    private val mDianQi = listOf("发电机", "空压机")
    private val mHunNingTu = listOf("泵车", "地泵", "车载泵", "罐车", "桅杆系列")
    private var mSelectedDevice = ""
    /**
     * Starts on the first category because initViews shows that category's items before any event
     * arrives.
     */
    private var mSelectedDeviceType = mDeviceType[0]

    /**
     * Labels are plain strings, so each label's text is the string itself.
     */
    private val provider = object : LabelsView.LabelTextProvider<String> {
        override fun getLabelText(label: TextView?, position: Int, data: String): CharSequence {
            return data
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_select_device
    }

    override fun initViews() {
        rvLeft.layoutManager = LinearLayoutManager(rvLeft.context)
        rvLeft.adapter = SelectDeviceAdapter(mDeviceType)

        lvRight.setLabels(mTuFang, provider)
        // Only a selection (isSelect true) returns a result, and deselection is ignored. The type
        // sent back is the category chosen last, for example the first one if the left list was
        // never tapped.
        lvRight.setOnLabelSelectChangeListener { label, data, isSelect, position ->
            if (isSelect) {
                mSelectedDevice = data.toString()
                val result =
                    Intent().putExtra("intent_select_device", mSelectedDevice)
                        .putExtra("intent_select_device_type", mSelectedDeviceType)
                setResult(RESULT_OK, result)
                finish()
            }
        }
    }

    override fun getData() {
    }

    /**
     * position must lie in 0..6, because the lookup into mDeviceType throws for any other value
     * before the when is reached.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "selectDevice")
    fun selectDevice(position: Int) {
        mSelectedDeviceType = mDeviceType[position]
        when (position) {
            0 -> lvRight.setLabels(mTuFang, provider)
            1 -> lvRight.setLabels(mQiZhong, provider)
            2 -> lvRight.setLabels(mGaoKong, provider)
            3 -> lvRight.setLabels(mDaoLu, provider)
            4 -> lvRight.setLabels(mDaZhuang, provider)
            5 -> lvRight.setLabels(mDianQi, provider)
            6 -> lvRight.setLabels(mHunNingTu, provider)
        }
    }
}
