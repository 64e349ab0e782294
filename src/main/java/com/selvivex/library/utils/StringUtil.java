package com.selvivex.library.utils;

import android.widget.TextView;

/**
 * String checks and formats for input fields.
 */
public class StringUtil {

    /**
     * The view's text with surrounding blanks removed.
     */
    public static String getTxtString(TextView textView) {
        return textView.getText().toString().trim();
    }

    /**
     * Only letters and digits.
     */
    public static boolean checkPasswordIsLegal(String password) {
        return password.matches("[A-Za-z0-9]+");
    }

    /**
     * Holds at least one letter and at least one digit.
     */
    public static boolean checkBothHave(String password) {
        return password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    /**
     * A mainland mobile number: 11 digits starting with 1 and 3-9.
     */
    public static boolean isMobileLegal(String mobile) {
        return mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * Hides the middle four digits of an 11-digit number: 13812345678 becomes 138****5678.
     */
    public static String formatMobileNumber(String mobile) {
        if (mobile == null || mobile.length() != 11) {
            return mobile == null ? "" : mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }
}
