package com.selvivex.library.widget;

import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;
import com.selvivex.library.interfaces.OnClickListener;

import java.util.concurrent.TimeUnit;

/**
 * Throttled clicks: only the first click in each second reaches the listener.
 */
public class RxClick {

    private static final long THROTTLE_SECONDS = 1;

    public static void clicks(final View view, final OnClickListener listener) {
        RxView.clicks(view)
                .throttleFirst(THROTTLE_SECONDS, TimeUnit.SECONDS)
                .subscribe(o -> listener.onClick(view));
    }
}
