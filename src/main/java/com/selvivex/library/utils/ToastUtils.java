/*
 * Shows a centered Toast with short or long duration for non-blank text. Each call builds a new
 * Toast and shows it at once; text that is null or only whitespace is dropped silently.
 */
package com.selvivex.library.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 吐丝工具类
 */
public class ToastUtils {

    /**
     * 显示短吐丝
     */
    public static void showShortToast(Context context, String toast) {
        if (toast == null || toast.trim().length() == 0) {
            return;
        }

        Toast toastView = Toast.makeText(context, toast, Toast.LENGTH_SHORT);
        toastView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, toastView.getXOffset(), toastView.getYOffset());
        // The later setGravity call replaces the bottom-centre gravity set just above, so the
        // toast appears in the middle of the screen with no offset.
        toastView.setGravity(Gravity.CENTER, 0, 0);

        toastView.show();
    }

    /**
     * 长时吐丝
     */
    public static void showLongToastLong(Context context, String toast) {
        if (toast == null || toast.trim().length() == 0) {
            return;
        }

        Toast toastView = Toast.makeText(context, toast, Toast.LENGTH_LONG);
        toastView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, toastView.getXOffset(), toastView.getYOffset());
        toastView.setGravity(Gravity.CENTER, 0, 0);
        toastView.show();
    }

    /**
     * 显示默认长度吐丝
     */
    public static void showLongToast(Context context, String toast) {
        // Unlike the other two methods, a null context is also ignored here rather than being
        // passed to makeText.
        if (context == null || toast == null || toast.trim().length() == 0) {
            return;
        }

        Toast toastView = Toast.makeText(context, toast, Toast.LENGTH_SHORT);
        toastView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, toastView.getXOffset(), toastView.getYOffset());
        toastView.setGravity(Gravity.CENTER, 0, 0);
        toastView.show();
    }
}
