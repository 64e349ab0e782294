/** Stand-in for the Getui push SDK (com.igexin.sdk), not served on Maven Central: a notification message. */
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String title;

    public GTNotificationMessage(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
