/**
 * Stand-in for the Easemob (Hyphenate) conference SDK, not served here: events of the conference the
 * signed-in user has joined, delivered on the main thread.
 */
package com.hyphenate;

import com.hyphenate.chat.EMConferenceManager;
import com.hyphenate.chat.EMConferenceMember;
import com.hyphenate.chat.EMConferenceStream;
import com.hyphenate.chat.EMStreamStatistics;

import java.util.List;

/**
 * The in-memory EMConferenceManager calls only onStreamAdded, when a user joins. The other events,
 * which the service reports, never fire in this stub.
 */
public interface EMConferenceListener {
    enum ConferenceState {
        STATE_NORMAL, STATE_DISCONNECTION, STATE_RECONNECTION, STATE_RECONNECTION_FAILED
    }

    default void onMemberJoined(EMConferenceMember member) {}

    default void onMemberExited(EMConferenceMember member) {}

    default void onStreamAdded(EMConferenceStream stream) {}

    default void onStreamRemoved(EMConferenceStream stream) {}

    default void onStreamUpdate(EMConferenceStream stream) {}

    default void onPassiveLeave(int error, String message) {}

    default void onConferenceState(ConferenceState state) {}

    default void onStreamStatistics(EMStreamStatistics statistics) {}

    default void onStreamSetup(String streamId) {}

    default void onSpeakers(List<String> speakers) {}

    default void onReceiveInvite(String confId, String password, String extension) {}

    default void onRoleChanged(EMConferenceManager.EMConferenceRole role) {}
}
