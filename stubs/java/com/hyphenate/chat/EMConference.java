/** Stand-in for the Easemob (Hyphenate) conference SDK, not served here: a conference with its members and streams, kept in memory. */
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMConference {
    private final String conferenceId;
    private final String password;
    final Map<String, EMConferenceMember> members = new LinkedHashMap<>();
    final Map<String, EMConferenceStream> streams = new LinkedHashMap<>();

    EMConference(String conferenceId, String password) {
        this.conferenceId = conferenceId;
        this.password = password;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getPassword() {
        return password;
    }

    public synchronized int getMemberNum() {
        return members.size();
    }
}
