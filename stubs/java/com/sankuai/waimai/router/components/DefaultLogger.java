/** Stand-in for the WMRouter library (com.sankuai.waimai.router), not served on Maven Central: logs to logcat. */
package com.sankuai.waimai.router.components;

import android.util.Log;

import com.sankuai.waimai.router.core.Debugger;

public class DefaultLogger implements Debugger.Logger {
    private static final String TAG = "WMRouter";

    @Override
    public void d(String msg) {
        Log.d(TAG, msg);
    }

    @Override
    public void e(String msg) {
        Log.e(TAG, msg);
    }
}
