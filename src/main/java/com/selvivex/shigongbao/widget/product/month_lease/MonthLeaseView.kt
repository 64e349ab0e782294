/*
 * Shows a fixed 30-day monthly lease. The host opens a date picker through the listener and passes
 * the chosen start back via setSelectDate, which fills in the start date, the end date and the day
 * total. The start date is kept as a formatted string in the start view's tag, and getValue reads
 * it from there along with a lease length of 1.
 */
package com.selvivex.shigongbao.widget.product.month_lease

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.shigongbao.R
import com.selvivex.shigongbao.module.order.model.OrderAmountCalResponse
import com.selvivex.shigongbao.utils.dateFormatString
import com.selvivex.shigongbao.utils.dateToChineseString
import com.selvivex.shigongbao.utils.onClick
import com.selvivex.shigongbao.widget.product.BaseLeaseView
import com.selvivex.shigongbao.widget.product.LeaseViewInterface
import com.selvivex.shigongbao.widget.product.MechanicalLeaseView
import com.sunyuan.calendarlibrary.model.CalendarDay
import kotlinx.android.synthetic.main.view_month_lease.view.*
import java.util.Calendar

class MonthLeaseView : BaseLeaseView, LeaseViewInterface {

    var listener: MonthLeaseListener? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        LayoutInflater.from(context).inflate(R.layout.view_month_lease, this)
        tvLeaseStartTime.onClick {
            listener?.onSelectDateClick()
        }

        ivLeaseRule.onClick {
            listener?.onMonthHelperClick()
        }
    }

    //月租 选择时间
    fun setSelectDate(
        startDate: CalendarDay
    ) {
        tvLeaseStartTime.text = dateToChineseString(year = startDate.year, month = startDate.month, day = startDate.day)
        // The tag, not the display text, holds the formatted date that getValue reports.
        tvLeaseStartTime.tag = dateFormatString(year = startDate.year, month = startDate.month, day = startDate.day)
        // getInstance starts from the current moment; only year, month and day are overwritten and
        // read back, so the time of day plays no part.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, startDate.year)
        calendar.set(Calendar.MONTH, startDate.month)
        calendar.set(Calendar.DAY_OF_MONTH, startDate.day)

        //月租 加30天
        calendar.add(Calendar.DAY_OF_MONTH, 30)
        // add rolls over month and year boundaries: in Calendar's numbering (0 = January), day 15
        // of month 0 plus 30 days is day 14 of month 1 in a non-leap year.
        tvLeaseEndTime.text = dateToChineseString(
            year = calendar.get(Calendar.YEAR),
            month = calendar.get(Calendar.MONTH),
            day = calendar.get(Calendar.DAY_OF_MONTH)
        )
        tvLeaseEndTime.tag = dateFormatString(
            year = calendar.get(Calendar.YEAR),
            month = calendar.get(Calendar.MONTH),
            day = calendar.get(Calendar.DAY_OF_MONTH)
        )

        tvDay.text = SpanUtils().apply {
            append("共计").setFontSize(14, true).setForegroundColor(ResourcesCompat.getColor(resources, R.color.cor_999999, null))
            append("30").setFontSize(14, true).setForegroundColor(ResourcesCompat.getColor(resources, R.color.cor_333333, null))
            append("天").setFontSize(14, true).setForegroundColor(ResourcesCompat.getColor(resources, R.color.cor_999999, null))
        }.create()
    }

    override fun cleanUi(){
        // Only the start text is cleared; the tag stays, so getValue keeps returning the last
        // chosen date until setSelectDate runs again.
        tvLeaseStartTime.text = ""
    }

    override fun getValue(): Map<String, Any> {
        // The start date falls back to an empty string when no date was ever set, and the length
        // is always the number 1.
        return mutableMapOf(
            MechanicalLeaseView.KEY_LEASE_START_DATE to (tvLeaseStartTime.tag ?: ""),
            MechanicalLeaseView.KEY_LEASE_TIME_LENTH to 1
        )
    }

    //设置数量时,自动形成价格文本
    override fun formatPriceElement(priceDesc: String, spanPriceDesc: String, monthDesc: String) {
        // Only monthDesc is shown; the other two descriptions are ignored by this view.
        tvPrice.text = monthDesc
    }

    override fun resetMoney(amount: OrderAmountCalResponse?) {
    }

    interface MonthLeaseListener {
        //时间帮助按钮 月租
        fun onMonthHelperClick()

        //选择时间
        fun onSelectDateClick()

        //订单详情
        fun onOrderDetailClick()
    }
}
