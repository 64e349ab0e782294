/*
 * A form view for leasing a machine by shifts. Once its layout is inflated, taps on the date
 * fields and the help icon go to the listener, and the plus and minus icons step the shift count
 * in half steps. setSelectDate shows the chosen range, makes its day count the upper limit and
 * default shift count, and notifies the listener. getValue reads the date tags and the count for
 * the caller, and cleanUi clears them.
 */
package com.selvivex.shigongbao.widget.product.machine_team

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.library.utils.ToastUtils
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
import kotlinx.android.synthetic.main.view_machine_team.view.*

class MachineTeamView : BaseLeaseView, LeaseViewInterface {

    // Callbacks a host implements; the view only raises them and leaves date picking, help and
    // price updates to the host.
    interface MachineTeamListener {
        fun onSelectDateClick()
        fun onTeamHelperClick()
        fun onOrderDetailClick()
        fun onLeaseTimeLengthChange(value: Float)
    }

    // Upper bound for the plus button; setSelectDate replaces the 30.0 default with the day count
    // of the chosen range.
    var maxLeaseLength = 30.0f

    var listener: MachineTeamListener? = null

    constructor(context: Context) : super(context) {
        initView(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0, 0)
    }

    private fun initView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        LayoutInflater.from(context).inflate(R.layout.view_machine_team, this)

        tvLeaseStartTime.onClick {
            listener?.onSelectDateClick()
        }

        tvLeaseEndTime.onClick {
            listener?.onSelectDateClick()
        }

        ivLeaseRule.onClick {
            listener?.onTeamHelperClick()
        }

        // An empty or non-numeric field makes toFloat throw; the catch logs it and the count stays
        // unchanged.
        ivSubtract.onClick {
            try{
                val length = (leaseLength.text.toString()).toFloat()
                // Only an exact zero is refused, so 0.5 can still step down to 0.0.
                if (length == 0.0f) {
                    ToastUtils.showLongToast(context, "台班数必须大于0")
                    return@onClick
                }
                // The Double arithmetic is written back as text, so 2.0 becomes "1.5" and the
                // listener gets the same value as a Float.
                leaseLength.setText((length - 0.5).toString())
                listener?.onLeaseTimeLengthChange(length - 0.5f)
            }catch (e: Exception){
                Log.e("test", e.message.toString())
            }
        }

        ivPlus.onClick {
            try {
                // Unlike the minus button, an empty field counts as 0, so the first tap sets 0.5.
                val length = if (findViewById<TextView>(R.id.leaseLength).text.toString().isNotEmpty()) {findViewById<TextView>(R.id.leaseLength).text.toString().toFloat()} else 0.0f
                // With a limit of 30.0, a value of 29.5 steps to 30.0, and the next tap only shows
                // the toast.
                if (length >= maxLeaseLength) {
                    ToastUtils.showLongToast(context, "已达最大可选台班")
                    return@onClick
                }
                leaseLength.setText((length + 0.5).toString())
                listener?.onLeaseTimeLengthChange(length + 0.5f)
            }catch (e: Exception){
                Log.e("test", e.message.toString())
            }
        }
    }

    fun setSelectDate(startDate: CalendarDay, endDate: CalendarDay){
        tvLeaseStartTime.text = dateToChineseString(startDate.year, startDate.month, startDate.day)
        // The tag keeps the date in the format that getValue sends, while the text shows the
        // readable form.
        tvLeaseStartTime.tag = dateFormatString(startDate.year, startDate.month, startDate.day)

        tvLeaseEndTime.text = dateToChineseString(endDate.year, endDate.month, endDate.day)
        tvLeaseEndTime.tag = dateFormatString(endDate.year, endDate.month, endDate.day)

        val days = dayBetween(startDate, endDate)

        leaseLength.hint = "最长" + days + "台"

        // A range of 5 days sets the limit to 5.0 and fills the field with "5.0", so the count
        // starts at its maximum.
        maxLeaseLength = days.toFloat()

        leaseLength.text = maxLeaseLength.toString()

        tvDay.text = SpanUtils().append("共计").setFontSize(14, true).setForegroundColor(ResourcesCompat.getColor(resources, R.color.cor_999999, null)).append(days.toString()).setFontSize(14, true).setForegroundColor(ResourcesCompat.getColor(resources, R.color.cor_333333, null)).append("天").setFontSize(14, true).setForegroundColor(ResourcesCompat.getColor(resources, R.color.cor_999999, null)).create()

        // The listener is told at once, since the count was set directly and no button was
        // pressed.
        listener?.onLeaseTimeLengthChange(maxLeaseLength)
    }

    // The tags are cleared too, so getValue reports no dates until new ones are chosen.
    override fun cleanUi() {
        tvLeaseStartTime.text = ""
        tvLeaseStartTime.tag = null
        tvLeaseEndTime.text = ""
        tvLeaseEndTime.tag = null
        // An empty field makes getValue report "0".
        leaseLength.text = ""
        tvDay.text = "0"
    }

    // Missing date tags fall back to empty strings, so every key is always present.
    override fun getValue(): Map<String, Any>{
        return mapOf(
            MechanicalLeaseView.KEY_LEASE_START_DATE to (tvLeaseStartTime.tag ?: ""),
            MechanicalLeaseView.KEY_LEASE_END_DATE to (tvLeaseEndTime.tag ?: ""),
            MechanicalLeaseView.KEY_LEASE_TIME_LENTH to ((leaseLength.text.toString()).let { if (it.isNotEmpty()) it  else "0"})
        )
    }

    // Only spanPriceDesc is shown; the other two arguments go unused here.
    override fun formatPriceElement(priceDesc: String, spanPriceDesc: String, monthDesc: String) {
        tvPrice.text = spanPriceDesc
    }

    override fun resetMoney(amount: OrderAmountCalResponse?) {

    }


}
