/** Stand-in for the Getui push SDK (com.igexin.sdk), not served on Maven Central: the push connection service; this stand-in connects to no push server. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
