/**
 * Stand-in for a carrier one-key number-authentication SDK (the operator gateway that vouches for the SIM's own
 * phone number; not served here, and the app names no SDK of its own). It grants nothing by itself: it only hands
 * back a token for this device's line-1 number, Base64 (NO_WRAP) of the number, which the backend's
 * app/v1/login/quick exchanges for a login. No readable number (no SIM, no permission) gives a failure.
 */
package com.selvivex.stubs.onekey;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class OneKeyNumberAuth {

    public interface TokenListener {
        void onTokenSuccess(String token);

        void onTokenFailed(String reason);
    }

    private final Context context;

    public OneKeyNumberAuth(Context context) {
        this.context = context.getApplicationContext();
    }

    public void getLoginToken(TokenListener listener) {
        String number = null;
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                number = telephony.getLine1Number();
            }
        } catch (SecurityException e) {
            listener.onTokenFailed("no permission to read the phone number");
            return;
        }
        if (TextUtils.isEmpty(number)) {
            listener.onTokenFailed("no phone number on this device");
            return;
        }
        listener.onTokenSuccess(Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }
}
