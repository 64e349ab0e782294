/** Stand-in for the Easemob (Hyphenate) conference SDK, not served here: a stream a member publishes in a conference. */
package com.hyphenate.chat;

public class EMConferenceStream {
    private final String streamId;
    private final String username;
    private final String streamName;
    private final boolean videoOff;
    private final boolean audioOff;

    EMConferenceStream(String streamId, String username, String streamName, boolean videoOff, boolean audioOff) {
        this.streamId = streamId;
        this.username = username;
        this.streamName = streamName;
        this.videoOff = videoOff;
        this.audioOff = audioOff;
    }

    public String getStreamId() {
        return streamId;
    }

    /** The member who published it. */
    public String getUsername() {
        return username;
    }

    public String getStreamName() {
        return streamName;
    }

    public boolean isVideoOff() {
        return videoOff;
    }

    public boolean isAudioOff() {
        return audioOff;
    }
}
