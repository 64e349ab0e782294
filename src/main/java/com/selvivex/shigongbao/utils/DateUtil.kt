/*
 * Formats dates as Chinese month-day-weekday text or as a year-month-day string, and counts whole
 * days between two CalendarDay values. All of these take zero-based months, as java.util.Calendar
 * does.
 */
package com.selvivex.shigongbao.utils

import com.selvivex.library.utils.NumberUtils
import com.sunyuan.calendarlibrary.model.CalendarDay
import java.util.Calendar

fun dateToChineseString(year: Int, month: Int, day: Int): String {
    val cal: Calendar = Calendar.getInstance()
    cal.set(year, month, day)
    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 passes 0–6 to weekTOChinese. Month 0
    // prints as 1月.
    return "${month + 1}月${day}日 星期${NumberUtils.weekTOChinese(cal[Calendar.DAY_OF_WEEK] - 1)}"
}

fun dateFormatString(year: Int, month: Int, day: Int): String {
    return "$year-${month + 1}-$day"
}

/**
 * 关于日期的计算忽略时间
 */
fun dayBetween(dayOne: CalendarDay, dayTwo: CalendarDay): Long {
    val calendarOne = Calendar.getInstance()
    val calendarTwo = Calendar.getInstance()
    // CalendarDay's month is zero-based, as Calendar.set takes it.
    calendarOne.set(dayOne.year, dayOne.month, dayOne.day)
    calendarTwo.set(dayTwo.year, dayTwo.month, dayTwo.day)
    // The time of day from getInstance cancels out, but the division truncates: a span of 23 hours
    // across a daylight-saving change gives 0 days.
    val betweenSeconds: Long = (calendarTwo.timeInMillis - calendarOne.timeInMillis) / 1000
    return betweenSeconds / 60 / 60 / 24
}
