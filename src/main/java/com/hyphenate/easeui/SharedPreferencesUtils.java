package com.hyphenate.easeui;

import android.content.Context;

/**
 * The chat screens' own settings (the signed-in user's nick name and avatar sent along with messages).
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "ease_share_data";

    public static void setParam(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getParam(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
