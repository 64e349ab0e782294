/*
 * Sets up the Logger library with a pretty format tagged "sgb-customer" and without thread info.
 * The added adapter's isLoggable returns false for every priority and tag, so nothing is printed
 * through it.
 */
package com.selvivex.shigongbao.manager;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class LogManager {

    private static final String TAG = "sgb-customer";

    public static void init() {
        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                // 不显示线程信息
                .showThreadInfo(false)
                .tag(TAG)
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
    }
}
