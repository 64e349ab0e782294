package com.selvivex.library.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date and duration formats. The backend sends times as epoch seconds; callers append "000" to
 * get milliseconds before formatMils.
 */
object TimeUtils {

    /**
     * Epoch milliseconds given as text, e.g. "1512530452000", in the given pattern.
     */
    @JvmStatic
    fun formatMils(mils: String, pattern: String): String =
        SimpleDateFormat(pattern, Locale.CHINA).format(Date(mils.toLong()))

    /**
     * Date text in the given pattern to epoch milliseconds.
     */
    @JvmStatic
    fun dateToStamp(date: String, pattern: String): Long =
        SimpleDateFormat(pattern, Locale.CHINA).parse(date)!!.time

    @JvmStatic
    fun ms2second(ms: Long): Long = ms / 1000

    @JvmStatic
    fun getCurrentSecondTimes(): Long = System.currentTimeMillis() / 1000

    /**
     * A duration in milliseconds as HH:mm:ss.
     */
    @JvmStatic
    fun formatMsToHMS(ms: Long): String {
        val seconds = ms / 1000
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }

    /**
     * Countdown seconds as mm:ss, e.g. 125 gives 02:05.
     */
    @JvmStatic
    fun formatMsToHM(seconds: Long): String =
        String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60)

    /**
     * Countdown seconds in words, e.g. 125 gives 2分5秒.
     */
    @JvmStatic
    fun formatMsToHM2(seconds: Long): String = "${seconds / 60}分${seconds % 60}秒"

    /**
     * Worked seconds as hours and minutes HH:mm, e.g. 3660 gives 01:01.
     */
    @JvmStatic
    fun formatHMToTime(seconds: Long): String =
        String.format(Locale.CHINA, "%02d:%02d", seconds / 3600, seconds % 3600 / 60)

    /**
     * Seconds to hours without trailing zeros, e.g. 5400 gives 1.5.
     */
    @JvmStatic
    fun formatSToH(seconds: Long): String =
        BigDecimal(seconds).divide(BigDecimal(3600), 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    /**
     * Normalises a picked date such as "2023-1-5" to "2023-01-05".
     */
    @JvmStatic
    fun formatYmd(date: String): String = formatMils(dateToStamp(date, "yyyy-MM-dd").toString(), "yyyy-MM-dd")

    @JvmStatic
    fun millToDate(mils: Long): String = formatMils(mils.toString(), "yyyy-MM-dd")

    @JvmStatic
    fun millToDate(mils: String): String = formatMils(mils, "yyyy-MM-dd")

    /**
     * Time since the given epoch milliseconds: 刚刚, N分钟前, N小时前, N天前, then the date.
     */
    @JvmStatic
    fun CalculateTime(mils: Long): String {
        val minutes = (System.currentTimeMillis() - mils) / 60000
        return when {
            minutes < 1 -> "刚刚"
            minutes < 60 -> "${minutes}分钟前"
            minutes < 24 * 60 -> "${minutes / 60}小时前"
            minutes < 30 * 24 * 60 -> "${minutes / 60 / 24}天前"
            else -> millToDate(mils)
        }
    }
}
