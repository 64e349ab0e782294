/**
 * Stand-in for the Easemob (Hyphenate) conference SDK, not served here: media statistics of a stream. No
 * media flows in this stand-in, so it never reports any; the app only names the type in its listener.
 */
package com.hyphenate.chat;

public class EMStreamStatistics {
    private EMStreamStatistics() {
    }
}
