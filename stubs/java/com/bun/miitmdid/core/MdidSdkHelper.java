/**
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid), not served on Maven Central: there is no vendor identifier
 * service here, so the identifier is the device's Settings.Secure.ANDROID_ID; a device without one is reported as
 * unsupported.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final boolean supported = id != null && !id.isEmpty();
        if (isLogOn) {
            Log.d("MdidSdkHelper", "identifier supported: " + supported);
        }
        listener.OnSupport(supported, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return supported;
            }

            @Override
            public String getOAID() {
                return id;
            }
        });
        return 0;
    }
}
