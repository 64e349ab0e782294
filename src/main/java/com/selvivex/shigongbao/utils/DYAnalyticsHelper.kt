/*
 * Reads device identifiers: the Android ID from secure settings, the telephony device id when
 * READ_PHONE_STATE is granted, and an OAID kept in shared preferences under KEY_OAID.
 */
package com.selvivex.shigongbao.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.app.ActivityCompat
import com.selvivex.library.utils.SharePreferenceUtils

object DYAnalyticsHelper {

    /**
     * This object only reads this key, so getOaid returns an empty string until something stores a
     * value under it.
     */
    const val KEY_OAID = "device_oaid"

    /**
     * 获取Android Id
     */
    @JvmStatic
    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * 获取DeviceId
     */
    @JvmStatic
    fun getDeviceId(context: Context): String {
        var deviceId = ""
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Without the permission the method returns an empty string rather than calling
            // deviceId, which would throw a SecurityException.
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return ""
            }
            deviceId = tm.deviceId
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return deviceId
    }

    @JvmStatic
    fun getOaid(context: Context): String {
        return SharePreferenceUtils.getString(context, KEY_OAID, "")
    }
}
