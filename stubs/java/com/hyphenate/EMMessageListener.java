/** Stand-in for the Easemob (Hyphenate) chat SDK, not served here: told about messages that reach the signed-in user. */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
