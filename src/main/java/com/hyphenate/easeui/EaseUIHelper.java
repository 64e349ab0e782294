package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;

/**
 * Starts the chat client and reports the unread message count (with the newest received message) to the app.
 */
public class EaseUIHelper {
    private static final EaseUIHelper INSTANCE = new EaseUIHelper();
    private OnUnReadCallBack onUnReadCallBack;

    public interface OnUnReadCallBack {
        void onReadMessage(int unReadMsgCount, EMMessage message);
    }

    public static EaseUIHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param userId the app user; the chat identity itself is signed in later through EMClient.login.
     */
    public void init(Context context, String userId) {
        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(false);
        EMClient.getInstance().init(context, options);
        EMClient.getInstance().chatManager().addMessageListener(messages -> {
            if (onUnReadCallBack != null && !messages.isEmpty()) {
                onUnReadCallBack.onReadMessage(EMClient.getInstance().chatManager().getUnreadMessageCount(),
                        messages.get(messages.size() - 1));
            }
        });
    }

    /** The callback hears the current count at once (without a message), then on every received message. */
    public void setOnUnReadCallBack(OnUnReadCallBack onUnReadCallBack) {
        this.onUnReadCallBack = onUnReadCallBack;
        if (onUnReadCallBack != null) {
            onUnReadCallBack.onReadMessage(EMClient.getInstance().chatManager().getUnreadMessageCount(), null);
        }
    }
}
