package com.selvivex.library.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money arithmetic on decimal text, so sums are exact; amounts show with two decimals.
 */
public class NumberUtils {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Rounds half up to the given number of decimals, keeping trailing zeros: 180 gives 180.00.
     */
    public static String formatDecimal(Number value, int scale) {
        return new BigDecimal(value.toString()).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatDecimal(String value, int scale) {
        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Decimal text with two decimals.
     */
    public static String format(String value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String multiple(String a, String b) {
        return new BigDecimal(a).multiply(new BigDecimal(b)).toPlainString();
    }

    public static String add(String a, String b) {
        return new BigDecimal(a).add(new BigDecimal(b)).toPlainString();
    }

    /**
     * 0 (Sunday) to 6 (Saturday) as the Chinese weekday character.
     */
    public static String weekTOChinese(int day) {
        return WEEK[day];
    }
}
