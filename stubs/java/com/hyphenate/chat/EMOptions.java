/** Stand-in for the Easemob (Hyphenate) chat SDK, not served here: the options passed to EMClient.init. */
package com.hyphenate.chat;

public class EMOptions {
    private boolean acceptInvitationAlways;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public boolean getAcceptInvitationAlways() {
        return acceptInvitationAlways;
    }
}
