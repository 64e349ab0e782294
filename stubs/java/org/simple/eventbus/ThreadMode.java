/** Stand-in for the AndroidEventBus library (org.simple.eventbus), not served on Maven Central: the thread a subscriber runs on. */
package org.simple.eventbus;

public enum ThreadMode {
    /** On the main looper. */
    MAIN,
    /** On the posting thread. */
    POST,
    /** On a background thread. */
    ASYNC
}
