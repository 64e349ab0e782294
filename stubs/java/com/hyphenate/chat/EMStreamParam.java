/** Stand-in for the Easemob (Hyphenate) conference SDK, not served here: what EMConferenceManager.publish publishes. */
package com.hyphenate.chat;

public class EMStreamParam {
    String streamName;
    boolean videoOff;
    boolean audioOff;

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setVideoOff(boolean videoOff) {
        this.videoOff = videoOff;
    }

    public void setAudioOff(boolean audioOff) {
        this.audioOff = audioOff;
    }
}
