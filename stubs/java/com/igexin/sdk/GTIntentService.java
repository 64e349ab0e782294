/**
 * Stand-in for the Getui push SDK (com.igexin.sdk), not served on Maven Central: the app's receiver of push events.
 * PushManager starts it with an Intent naming the event; onStartCommand hands the event to the matching callback.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    static final String EXTRA_EVENT = "gt_event";
    static final String EXTRA_VALUE = "gt_value";
    static final String EVENT_CLIENT_ID = "client_id";
    static final String EVENT_PAYLOAD = "payload";
    static final String EVENT_NOTIFICATION = "notification";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only client id, payload and notification-arrived events reach a callback in this stub.
        // The service pid, online state, command result and notification-click callbacks are never
        // called, whereas the Getui SDK calls them too.
        String event = intent == null ? null : intent.getStringExtra(EXTRA_EVENT);
        if (EVENT_CLIENT_ID.equals(event)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_VALUE));
        } else if (EVENT_PAYLOAD.equals(event)) {
            onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_VALUE)));
        } else if (EVENT_NOTIFICATION.equals(event)) {
            onNotificationMessageArrived(this, new GTNotificationMessage(intent.getStringExtra(EXTRA_VALUE)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
