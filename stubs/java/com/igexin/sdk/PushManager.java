/**
 * Stand-in for the Getui push SDK (com.igexin.sdk), not served on Maven Central. initialize() gives this install a
 * client id (kept in SharedPreferences) and hands it to the app's GTIntentService subclass, found among the
 * services declared in the manifest. There is no push server: deliverPayload/deliverNotification hand a message to
 * that service the way a received push would.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gt_push", Context.MODE_PRIVATE);
        String clientId = prefs.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", clientId).apply();
        }
        Intent intent = eventIntent(context, GTIntentService.EVENT_CLIENT_ID);
        if (intent != null) {
            context.startService(intent.putExtra(GTIntentService.EXTRA_VALUE, clientId));
        }
    }

    /** Hands a pass-through message's payload to the app's GTIntentService. */
    public static void deliverPayload(Context context, byte[] payload) {
        Intent intent = eventIntent(context, GTIntentService.EVENT_PAYLOAD);
        if (intent != null) {
            context.startService(intent.putExtra(GTIntentService.EXTRA_VALUE, payload));
        }
    }

    /** Hands a notification with the given title to the app's GTIntentService. */
    public static void deliverNotification(Context context, String title) {
        Intent intent = eventIntent(context, GTIntentService.EVENT_NOTIFICATION);
        if (intent != null) {
            context.startService(intent.putExtra(GTIntentService.EXTRA_VALUE, title));
        }
    }

    private static Intent eventIntent(Context context, String event) {
        String service = findIntentService(context);
        if (service == null) {
            Log.w("PushManager", "no GTIntentService declared in the manifest");
            return null;
        }
        return new Intent().setClassName(context, service).putExtra(GTIntentService.EXTRA_EVENT, event);
    }

    private static String findIntentService(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return null;
            }
            for (ServiceInfo service : info.services) {
                try {
                    if (GTIntentService.class.isAssignableFrom(Class.forName(service.name, false, PushManager.class.getClassLoader()))) {
                        return service.name;
                    }
                } catch (ClassNotFoundException ignored) {
                    // a declared service that is not in this build
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // our own package is always installed
        }
        return null;
    }
}
