/*
 * Pixel helpers that read the context's display metrics.
 */
package com.selvivex.library.utils;

import android.content.Context;

public class ScreenUtils {

    /**
     * Screen width in pixels, or 0 without a context.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5+0.5, so 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
