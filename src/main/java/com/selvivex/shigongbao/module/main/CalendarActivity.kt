/*
 * Shows a calendar from today to twelve months ahead and returns the chosen day or range to the
 * caller as an activity result. The intent's "type" extra selects SINGLE mode only when it equals
 * TYPE_SINGLE; otherwise the mode is RANGE. The selection listener waits 500 ms, puts the
 * CalendarDay values under "first_select_day" (and "last_select_day" in range mode), sets
 * RESULT_OK and finishes. Month headers are inflated per month and labelled with TimeUtils.
 * Because finish is overridden, every close, including the close icon, plays the bottom exit
 * animation.
 */
package com.selvivex.shigongbao.module.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.shigongbao.R
import com.sunyuan.calendarlibrary.CalendarViewWrapper
import com.sunyuan.calendarlibrary.MonthTitleViewCallBack
import com.sunyuan.calendarlibrary.OnCalendarSelectDayListener
import com.sunyuan.calendarlibrary.SelectionMode
import com.sunyuan.calendarlibrary.model.CalendarDay
import com.sunyuan.calendarlibrary.model.CalendarSelectDay
import kotlinx.android.synthetic.main.activity_calendar.*
import java.util.Calendar
import java.util.Date

class CalendarActivity : Activity() {

    companion object {
        /**
         * Intent extra key read in onCreate; callers set it to TYPE_SINGLE for one-day picking,
         * and a missing value falls back to "" and so to RANGE.
         */
        val CALENDAR_TYPE = "type"
        val TYPE_SINGLE = "single"
    }

    private var calendarSelectDay: CalendarSelectDay<CalendarDay>? = null

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)

        val calendar = Calendar.getInstance()
        val dateStart = calendar.time
        // The same Calendar instance is moved, so dateEnd is dateStart shifted by twelve months:
        // opened on day D of month M, the range ends on day D of month M+12.
        calendar.add(Calendar.MONTH, 12)
        val dateEnd = calendar.time

        // 日历模式
        var calendarMode = SelectionMode.RANGE
        val type = intent?.getStringExtra(CalendarActivity.CALENDAR_TYPE) ?: ""
        if (CalendarActivity.TYPE_SINGLE == type) {
            calendarMode = SelectionMode.SINGLE
        }


        CalendarViewWrapper
            .wrap(calendar_view)
            .setDateRange(dateStart, dateEnd)
            .setCalendarSelectDay(calendarSelectDay)
            .setSelectionMode(calendarMode)
            //设置日历选择时间段
            .setOnCalendarSelectDayListener(object : OnCalendarSelectDayListener<CalendarDay> {
                override fun onCalendarSelectDay(calendarSelectDay: CalendarSelectDay<CalendarDay>) {
                    val firstDay: CalendarDay? = calendarSelectDay.firstSelectDay
                    val lastDay: CalendarDay? = calendarSelectDay.lastSelectDay
                    // Nothing is returned while lastDay is null, so a range result always carries
                    // both ends.
                    if (calendarMode == SelectionMode.RANGE) {
                        if (lastDay != null) {
                            // Each qualifying callback posts its own runnable on a new main-thread
                            // Handler. The result is set and finish called 500 ms later with the
                            // days captured at callback time.
                            Handler().postDelayed({
                                val intent = Intent()
                                intent.putExtra("first_select_day", firstDay)
                                intent.putExtra("last_select_day", lastDay)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }, 500)
                        }
                    } else { //单日
                        // Single mode returns on any selection and sends only first_select_day.
                        Handler().postDelayed({
                            val intent = Intent()
                            intent.putExtra("first_select_day", firstDay)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }, 500)
                    }
                }
            })
            .setStick(true)
            // 是否显示每个月的日历标题
            .setShowMonthTitleView(true)
            // 设置每个月的日历标题视图回调
            .setMonthTitleViewCallBack(object : MonthTitleViewCallBack {
                // Called with the first date of each month. The header is inflated without a
                // parent and returned for the wrapper to place.
                override fun getMonthTitleView(
                    position: Int,
                    firstDate: Date
                ): View {
                    val view = View.inflate(
                        this@CalendarActivity,
                        R.layout.layout_calendar_month_title,
                        null
                    )

                    val tvMonthTitle = view.findViewById<TextView>(R.id.tv_month_title)
                    tvMonthTitle.text = TimeUtils.millToDate(firstDate.time)
                    return view
                }
            })
            .display()


        RxClick.clicks(iv_close_page) {
            finish()
        }
    }

    //初选的日历，可以在日历层级结构中显示这个日历
    private fun initSelectCalendar() {
        // Builds a preset from today to the first day of next month, using Calendar's zero-based
        // months as-is. For example, day 20 of month 4 gives first (Y,4,20) and last (Y,5,1). In
        // month 11, adding one month rolls over to month 0 of year Y+1.
        calendarSelectDay = CalendarSelectDay()
        val calendar = Calendar.getInstance()
        val date = Date()
        calendar.time = date
        val yearStart = calendar.get(Calendar.YEAR)
        val monthStart = calendar.get(Calendar.MONTH)
        val dayStart = calendar.get(Calendar.DATE)
        calendarSelectDay?.firstSelectDay =
            CalendarDay(yearStart, monthStart, dayStart)
        calendar.add(Calendar.MONTH, 1)
        calendar[Calendar.DATE] = 1
        val yearEnd = calendar.get(Calendar.YEAR)
        val monthEnd = calendar.get(Calendar.MONTH)
        val dayEnd = calendar.get(Calendar.DATE)
        calendarSelectDay?.lastSelectDay = CalendarDay(yearEnd, monthEnd, dayEnd)
    }

    /**
     * The closing transition uses no enter animation and activity_bottom_out2 as the exit. It is
     * applied right after super.finish so it takes effect for this close.
     */
    override fun finish() {
        super.finish()
        //注意顺序，进场，出场

        overridePendingTransition(
            0,
            R.anim.activity_bottom_out2
        )
    }


}
