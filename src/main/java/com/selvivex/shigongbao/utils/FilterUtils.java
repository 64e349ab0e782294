/*
 * Builds an input filter that refuses any inserted text containing a character other than ASCII
 * letters, digits, underscore or CJK ideographs in U+4E00 to U+9FA5, and shows a toast when it
 * refuses.
 */
package com.selvivex.shigongbao.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.selvivex.library.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterUtils {
    public static InputFilter getFilter(final Context context) {
        return new InputFilter() {
            //输入框不允许输入特殊符号，如换行
            private Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The whole source is tested, so pasting "ab c" drops all four characters, not
                // just the space. Returning null keeps the text as typed.
                Matcher matcher = pattern.matcher(source);
                if (!matcher.find()) {
                    return null;
                } else {
                    //含有特殊字符时提示用户
                    ToastUtils.showShortToast(context, "输入内容不能含有特殊字符");
                    return "";
                }
            }
        };
    }
}
