/*
 * Classifies the active network as Wi-Fi, mobile or none, and reads through reflection whether
 * mobile data is enabled.
 */
package com.selvivex.shigongbao.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

public class NetWorkUtils {
    public static final int NETWORK_NONE = -1;

    private static final int NETWORK_MOBILE = 0;

    private static final int NETWORK_WIFI = 1;

    public static int getNetworkState(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo info = connManager.getActiveNetworkInfo();
            // A network that is present but not connected counts as none. A connected network of
            // any type other than Wi-Fi or mobile also falls through to NETWORK_NONE, so
            // isNetConnected reports false for it.
            if (info != null && info.isConnected()) {
                // 判断当前网络是否已经连接
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NETWORK_WIFI;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return NETWORK_MOBILE;
                }
            }
        }
        return NETWORK_NONE;
    }

    public static boolean isNetConnected(Context context) {
        return getNetworkState(context) != NETWORK_NONE;
    }

    public static boolean isMobileConnected(Context context, Object[] arg) {
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class[] cs = null;
            // With a null arg no parameter types are given, so the no-argument
            // getMobileDataEnabled is looked up and invoked.
            if (arg != null) {
                cs = new Class[1];
                cs[0] = arg.getClass();
            }
            // 得到ConnectivityManager的method对象
            Method method = mgr.getClass().getMethod("getMobileDataEnabled", cs);
            // getMobileDataEnabled()检测是否启用了移动数据
            if ((Boolean) method.invoke(mgr, arg))
                return true;
            else
                return false;
        } catch (Exception e) {
            // Any failure in the lookup or the invocation, including a missing method, yields
            // false.
            return false;
        }

    }

}
