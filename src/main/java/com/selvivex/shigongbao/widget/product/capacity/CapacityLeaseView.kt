/*
 * A lease-period widget where the user picks start and end dates and sees a device quantity; it
 * reads them back as a map. Taps on either date field or on the rule icon go to
 * CapacityLeaseListener. setSelectDate then writes the readable dates, stores a formatted date
 * string in each field's tag, shows the day count and reports it through onCapacityChange.
 * getValue reads those tags and the quantity text under MechanicalLeaseView's key constants.
 * cleanUi blanks the visible fields.
 */
package com.selvivex.shigongbao.widget.product.capacity

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.order.model.OrderAmountCalResponse
import com.selvivex.shigongbao.utils.dateFormatString
import com.selvivex.shigongbao.utils.dateToChineseString
import com.selvivex.shigongbao.utils.dayBetween
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.widget.product.BaseLeaseView
import com.selvivex.shigongbao.widget.product.LeaseViewInterface
import com.selvivex.shigongbao.widget.product.MechanicalLeaseView
import com.sunyuan.calendarlibrary.model.CalendarDay
import kotlinx.android.synthetic.main.view_capacity_lease.view.*
import java.util.LinkedHashMap

class CapacityLeaseView : BaseLeaseView, LeaseViewInterface {
    /**
     * Receives the date, help and day-count events; with no listener set, taps and date changes
     * report nothing.
     */
    var listener: CapacityLeaseListener? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }


    private fun initView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        LayoutInflater.from(context).inflate(R.layout.view_capacity_lease, this)

        tvLeaseStartTime.onClick { listener?.onSelectDateClick() }
        tvLeaseEndTime.onClick { listener?.onSelectDateClick() }
        ivLeaseRule.onClick { listener?.onCapacityHelperClick() }
    }

    /**
     * 选择了起始时间
     * @param startDate
     * @param endDate
     */
    fun setSelectDate(startDate: CalendarDay, endDate: CalendarDay) {
        // The text is for display, while the tag keeps the formatted string that getValue returns
        // for the start date.
        tvLeaseStartTime.text = dateToChineseString(startDate.year, startDate.month, startDate.day)
        tvLeaseStartTime.tag = dateFormatString(startDate.year, startDate.month, startDate.day)

        tvLeaseEndTime.text = dateToChineseString(endDate.year, endDate.month, endDate.day)
        tvLeaseEndTime.tag = dateFormatString(endDate.year, endDate.month, endDate.day)

        // The day count is computed from the two CalendarDay values before it is shown and
        // reported.
        val day = dayBetween(startDate, endDate)
        tvDay.text = day.toString()
        // Builds "共计", the number and "天" at 14sp, with the number darker than the grey words
        // around it.
        tvDay.text = SpanUtils()
            .apply {
                append("共计")
                setFontSize(14, true)
                setForegroundColor(ResourcesCompat.getColor(resources, R.color.cor_999999, null))
                append("$day")
                setFontSize(14, true)
                setForegroundColor(ResourcesCompat.getColor(resources, R.color.cor_333333, null))
                append("天")
                setFontSize(14, true)
                setForegroundColor(ResourcesCompat.getColor(resources, R.color.cor_999999, null))
            }
            .create()

        // The Long day count becomes a Float for the listener; for example, 5 becomes 5.0f.
        listener?.onCapacityChange(day * 1f)
    }

    /**
     * The text set here is what getValue reports as the lease length.
     */
    fun deviceQuantity(quantity: Int? = 0) {
        leaseLength.text = quantity.toString()
    }

    interface CapacityLeaseListener {
        fun onSelectDateClick()

        fun onOrderDetailClick()

        /**
         * 帮助界面
         */
        fun onCapacityHelperClick()

        fun onCapacityChange(value: Float)
    }

    /**
     * Only the visible text is reset; the day text shows "0".
     */
    override fun cleanUi() {
        tvLeaseStartTime?.text = ""
        tvLeaseEndTime?.text = ""
        leaseLength?.text = ""
        tvDay?.text = "0"
    }

    /**
     * {
     *      KEY_LEASE_START_DATE: String,
     *      KEY_LEASE_END_DATE: String,
     *      KEY_LEASE_TIME_LENTH: String,
     * }
     */
    override fun getValue(): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        // A date field never set through setSelectDate has a null tag, so it is reported as an
        // empty string.
        map[MechanicalLeaseView.KEY_LEASE_START_DATE] = tvLeaseStartTime.tag ?: ""
        map[MechanicalLeaseView.KEY_LEASE_END_DATE] = tvLeaseEndTime.tag ?: ""
        val leaseTimeLengthText = leaseLength.text.toString()
        // Empty quantity text, for example after cleanUi, is reported as "0" instead of "".
        map[MechanicalLeaseView.KEY_LEASE_TIME_LENTH] = if (leaseTimeLengthText.length > 0) leaseTimeLengthText else "0"
        return map
    }

    /**
     * Only priceDesc is shown; the span and month descriptions are not used by this view.
     */
    override fun formatPriceElement(priceDesc: String, spanPriceDesc: String, monthDesc: String) {
        tvPrice.text = priceDesc
    }

    override fun resetMoney(amount: OrderAmountCalResponse?) {

    }
}
