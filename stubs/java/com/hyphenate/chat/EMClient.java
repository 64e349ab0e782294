/**
 * Stand-in for the Easemob (Hyphenate) chat SDK, not served here (the real one needs native libraries).
 * An in-memory messaging service for this process: the first login of a user name registers its password,
 * later logins must give the same password; one user is signed in at a time. Callbacks run on the main thread.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;

import java.util.HashMap;
import java.util.Map;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final Map<String, String> passwords = new HashMap<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMConferenceManager conferenceManager = new EMConferenceManager(this);
    private EMOptions options;
    private String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Everything is kept in memory, so the context is not needed; the options are kept for getOptions. */
    public synchronized void init(Context context, EMOptions options) {
        this.options = options;
    }

    public synchronized EMOptions getOptions() {
        return options;
    }

    public void login(String userName, String password, EMCallBack callback) {
        int error = 0;
        String message = null;
        synchronized (this) {
            if (userName == null || userName.isEmpty()) {
                error = EMError.INVALID_USER_NAME;
                message = "invalid user name";
            } else if (password == null || password.isEmpty()) {
                error = EMError.INVALID_PASSWORD;
                message = "invalid password";
            } else if (currentUser != null) {
                error = EMError.USER_ALREADY_LOGIN;
                message = "user already logged in: " + currentUser;
            } else if (passwords.containsKey(userName) && !passwords.get(userName).equals(password)) {
                error = EMError.USER_AUTHENTICATION_FAILED;
                message = "wrong password";
            } else {
                passwords.put(userName, password);
                currentUser = userName;
            }
        }
        final int code = error;
        final String text = message;
        post(() -> {
            if (code == 0) callback.onSuccess();
            else callback.onError(code, text);
        });
        if (code == 0) chatManager.deliverPending(userName);
    }

    /** Signs out of this process; a conference the user is in keeps it as a member (EMConferenceManager). */
    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
        }
        if (callback != null) post(callback::onSuccess);
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMConferenceManager conferenceManager() {
        return conferenceManager;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
