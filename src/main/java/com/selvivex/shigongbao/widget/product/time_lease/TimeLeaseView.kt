/*
 * Lets the user pick a start and end date for an hourly lease and set a length in hours, capped at
 * ten hours per selected day. Either date field opens the host's date picker through the listener,
 * and the host returns both dates through setSelectDate, which sets the cap and fills the length
 * field with it. Each accepted edit of the length field, whether typed or made with the plus and
 * minus buttons, is reported through onLeaseTimeLengthChange. getValue packages both date tags
 * with the length text.
 */
package com.selvivex.shigongbao.widget.product.time_lease

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.library.utils.ToastUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.order.model.OrderAmountCalResponse
import com.selvivex.shigongbao.utils.dateFormatString
import com.selvivex.shigongbao.utils.dateToChineseString
import com.selvivex.shigongbao.utils.dayBetween
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.utils.onTextChanged
import com.selvivex.shigongbao.widget.product.BaseLeaseView
import com.selvivex.shigongbao.widget.product.LeaseViewInterface
import com.selvivex.shigongbao.widget.product.MechanicalLeaseView
import com.sunyuan.calendarlibrary.model.CalendarDay
import kotlinx.android.synthetic.main.view_time_lease.view.*

class TimeLeaseView : BaseLeaseView, LeaseViewInterface {

    var listener: TimeLeaseListener? = null
    // Cap on the hour count; it is 30 until setSelectDate replaces it with the selected day count
    // times 10.
    var maxLeaseLength = 30

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        LayoutInflater.from(context).inflate(R.layout.view_time_lease, this)
        tvLeaseStartTime.onClick {
            listener?.onSelectDateClick()
        }

        tvLeaseEndTime.onClick {
            listener?.onSelectDateClick()
        }

        ivLeaseRule.onClick {
            listener?.onTimeHelperClick()
        }

        ivSubtract.onClick {
            try {
                // An empty or non-numeric field makes toInt throw; the catch only logs it, so the
                // tap does nothing.
                var leaseLenght = leaseLength.text.toString().toInt()
                if (leaseLenght == 0) {
                    ToastUtils.showLongToast(context, "输入时间必须大于0")
                    return@onClick
                }

                // setText fires the text listener below, which forwards the new value to the host.
                leaseLength.setText("${--leaseLenght}")
            } catch (e: Exception) {
                Log.e("test", e.message.toString())
            }
        }

        ivPlus.onClick {
            try {
                // An empty field counts as 0, so the first tap yields 1.
                var leaseLenght = if (leaseLength.text.toString().isNotEmpty()) leaseLength.text.toString().toInt() else 0
                if (leaseLenght > maxLeaseLength) {
                    ToastUtils.showLongToast(context, "输入时间必须大于0")
                    return@onClick
                }
                leaseLength.setText("${++leaseLenght}")
            } catch (e: Exception) {
                Log.e("test", e.message.toString())
            }
        }

        leaseLength.onTextChanged {
            if (it != null) {
                // Empty text is read as 0 and passed on to the listener through the else branch.
                val leaseLenght = if (it.toString().isNotEmpty()) it.toString().toInt() else 0
                when {
                    leaseLenght > maxLeaseLength -> {
                        // Resetting the text re-enters this listener with the cap, which then
                        // takes the else branch: typing 45 against a cap of 30 reports 30 to the
                        // host.
                        leaseLength.setText("$maxLeaseLength")
                        ToastUtils.showLongToast(context, "已达最大可选时间")
                    }
                    leaseLenght < 0 -> {
                        ToastUtils.showLongToast(context, "输入时间有误")
                    }
                    else -> {
                        listener?.onLeaseTimeLengthChange(leaseLenght)
                    }
                }
            }
        }
    }

    //按小时 日期选择
    fun setSelectDate(
        startDate: CalendarDay,
        endDate: CalendarDay
    ) {
        tvLeaseStartTime.text = dateToChineseString(year = startDate.year, month = startDate.month, day = startDate.day)
        tvLeaseStartTime.tag = dateFormatString(year = startDate.year, month = startDate.month, day = startDate.day)
        tvLeaseEndTime.text = dateToChineseString(year = endDate.year, month = endDate.month, day = endDate.day)
        tvLeaseEndTime.tag = dateFormatString(year = endDate.year, month = endDate.month, day = endDate.day)

        val day = dayBetween(startDate, endDate)
        // The cap is ten hours per day: a range of 3 days gives 30, which becomes both the hint
        // and the initial length.
        maxLeaseLength = day.toInt() * 10
        leaseLength.hint = "最长${maxLeaseLength}小时"
        // Because the value equals the cap, the text listener passes it straight to
        // onLeaseTimeLengthChange.
        leaseLength.setText("$maxLeaseLength")
        tvDay.text = SpanUtils().apply {
            append("共计").setFontSize(14, true).setForegroundColor(ResourcesCompat.getColor(resources, R.color.cor_999999, null))
            append("${day}").setFontSize(14, true).setForegroundColor(ResourcesCompat.getColor(resources, R.color.cor_333333, null))
            append("天").setFontSize(14, true).setForegroundColor(ResourcesCompat.getColor(resources, R.color.cor_999999, null))
        }.create()
    }

    override fun cleanUi() {
        tvLeaseStartTime.text = ""
        tvLeaseEndTime.text = ""
        // Clearing the length goes through the same text listener, where empty text counts as 0.
        // The date tags are left unchanged, so getValue still returns the previous dates.
        leaseLength.setText("")
        tvDay.text = ""
    }

    override fun getValue(): Map<String, Any> {
        return mutableMapOf(
            MechanicalLeaseView.KEY_LEASE_START_DATE to (tvLeaseStartTime.tag ?: ""),
            MechanicalLeaseView.KEY_LEASE_END_DATE to (tvLeaseEndTime.tag ?: ""),
            MechanicalLeaseView.KEY_LEASE_TIME_LENTH to leaseLength.text.toString().let { if (it.isNotEmpty()) it else "0" }
        )
    }

    //设置数量时,自动形成价格文本
    override fun formatPriceElement(priceDesc: String, spanPriceDesc: String, monthDesc: String) {
        // Only priceDesc is displayed; the other two arguments are ignored here.
        tvPrice.text = priceDesc
    }

    override fun resetMoney(amount: OrderAmountCalResponse?) {
    }

    interface TimeLeaseListener {
        //时间帮助按钮 按天按小时
        fun onTimeHelperClick()

        //选择时间
        fun onSelectDateClick()

        //订单详情
        fun onOrderDetailClick()
        //时长增减改变
        fun onLeaseTimeLengthChange(value: Int)
    }
}
