/**
 * Stand-in for the Easemob (Hyphenate) chat SDK, not served here: the process-wide message store. A sent
 * message lands in the sender's and the receiver's conversation (unread for the receiver); the receiver's
 * message listeners hear of it when the receiver is signed in, at once or at the next login.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    /** owner user name -> (other user name -> conversation) */
    private final Map<String, Map<String, EMConversation>> store = new HashMap<>();
    /** receiver user name -> messages its listeners have not heard of yet */
    private final Map<String, List<EMMessage>> undelivered = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The signed-in user's conversation with username, or null if there is none. */
    public EMConversation getConversation(String username) {
        return getConversation(username, EMConversation.EMConversationType.Chat, false);
    }

    public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        String owner = client.getCurrentUser();
        if (owner == null || username == null) return null;
        return conversation(owner, username, createIfNotExists);
    }

    /** The signed-in user's conversations keyed by the other user's name, in the order they were started. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        String owner = client.getCurrentUser();
        Map<String, EMConversation> all = owner == null ? null : store.get(owner);
        return all == null ? Collections.emptyMap() : new LinkedHashMap<>(all);
    }

    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) count += conversation.getUnreadMsgCount();
        return count;
    }

    public void sendMessage(EMMessage message) {
        String user = client.getCurrentUser();
        EMCallBack callback = message.statusCallback;
        if (user == null || !user.equals(message.getFrom())) {
            message.status = EMMessage.Status.FAIL;
            if (callback != null) EMClient.post(() -> callback.onError(EMError.USER_NOT_LOGIN, "not logged in as the sender"));
            return;
        }
        String to = message.getTo();
        if (to == null || to.isEmpty()) {
            message.status = EMMessage.Status.FAIL;
            if (callback != null) EMClient.post(() -> callback.onError(EMError.INVALID_USER_NAME, "no receiver"));
            return;
        }
        synchronized (this) {
            conversation(user, to, true).add(message, false);
            if (!to.equals(user)) {
                conversation(to, user, true).add(message, true);
                List<EMMessage> queue = undelivered.get(to);
                if (queue == null) undelivered.put(to, queue = new ArrayList<>());
                queue.add(message);
            }
            message.status = EMMessage.Status.SUCCESS;
        }
        if (callback != null) EMClient.post(callback::onSuccess);
    }

    /** Hands the messages that arrived for user while it was signed out to the listeners. */
    void deliverPending(String user) {
        final List<EMMessage> messages;
        synchronized (this) {
            messages = undelivered.remove(user);
        }
        if (messages == null) return;
        EMClient.post(() -> {
            for (EMMessageListener listener : listeners) listener.onMessageReceived(messages);
        });
    }

    private EMConversation conversation(String owner, String other, boolean create) {
        Map<String, EMConversation> conversations = store.get(owner);
        if (conversations == null) {
            if (!create) return null;
            store.put(owner, conversations = new LinkedHashMap<>());
        }
        EMConversation conversation = conversations.get(other);
        if (conversation == null && create) conversations.put(other, conversation = new EMConversation(other));
        return conversation;
    }
}
