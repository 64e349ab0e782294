/**
 * Stand-in for the Easemob (Hyphenate) conference SDK, not served here (no media engine): conferences with
 * their members and streams are kept in memory for the whole process. A conference exists from
 * createAndJoinConference until its last member exits; a member who joins hears onStreamAdded for every
 * stream the other members have published. Membership is kept per user name, as on the service: a member
 * who signs out of this process stays in its conference until it exits it (like a member on another phone,
 * which a test plays by signing in as it, creating and publishing, then signing out). Callbacks and listener calls run on the main thread.
 */
package com.hyphenate.chat;

import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.media.EMCallSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConferenceManager {
    public enum EMConferenceRole { NoType, Audience, Talker, Admin }

    private static final Map<String, EMConference> CONFERENCES = new HashMap<>();

    private final EMClient client;
    private final List<EMConferenceListener> listeners = new CopyOnWriteArrayList<>();
    /** The conference each member is in, by user name: a member stays in it until it exits, whoever signs in here later. */
    private static final Map<String, EMConference> JOINED = new HashMap<>();
    private EMCallSurfaceView localSurfaceView;

    EMConferenceManager(EMClient client) {
        this.client = client;
    }

    public void addConferenceListener(EMConferenceListener listener) {
        listeners.add(listener);
    }

    public void removeConferenceListener(EMConferenceListener listener) {
        listeners.remove(listener);
    }

    public void createAndJoinConference(String password, EMValueCallBack<EMConference> callback) {
        EMConference conference = new EMConference(UUID.randomUUID().toString(), password);
        synchronized (CONFERENCES) {
            CONFERENCES.put(conference.getConferenceId(), conference);
        }
        joinConference(conference.getConferenceId(), password, callback);
    }

    public void joinConference(String confId, String password, EMValueCallBack<EMConference> callback) {
        String user = client.getCurrentUser();
        EMConference conference;
        List<EMConferenceStream> others = new ArrayList<>();
        synchronized (CONFERENCES) {
            conference = CONFERENCES.get(confId);
            EMConference current = JOINED.get(user);
            String error = user == null ? "not logged in"
                    : conference == null ? "conference does not exist"
                    : !conference.getPassword().equals(password) ? "wrong password"
                    : current != null && current != conference ? "already in another conference" : null;
            if (error != null) {
                int code = user == null ? EMError.USER_NOT_LOGIN : conference == null ? EMError.CALL_CONFERENCE_NO_EXIST
                        : !conference.getPassword().equals(password) ? EMError.CALL_PASSWORD_ERROR
                        : EMError.CALL_CONFERENCE_STATE_ERROR;
                EMClient.post(() -> callback.onError(code, error));
                return;
            }
            if (!conference.members.containsKey(user)) {
                conference.members.put(user, new EMConferenceMember(user, UUID.randomUUID().toString()));
            }
            JOINED.put(user, conference);
            for (EMConferenceStream stream : conference.streams.values()) {
                if (!stream.getUsername().equals(user)) others.add(stream);
            }
        }
        final EMConference joined = conference;
        EMClient.post(() -> {
            callback.onSuccess(joined);
            for (EMConferenceStream stream : others) {
                for (EMConferenceListener listener : listeners) listener.onStreamAdded(stream);
            }
        });
    }

    public void getConferenceInfo(String confId, String password, EMValueCallBack<EMConference> callback) {
        EMConference conference;
        synchronized (CONFERENCES) {
            conference = CONFERENCES.get(confId);
        }
        if (conference == null) {
            EMClient.post(() -> callback.onError(EMError.CALL_CONFERENCE_NO_EXIST, "conference does not exist"));
        } else if (!conference.getPassword().equals(password)) {
            EMClient.post(() -> callback.onError(EMError.CALL_PASSWORD_ERROR, "wrong password"));
        } else {
            EMClient.post(() -> callback.onSuccess(conference));
        }
    }

    /** Publishes a stream of the signed-in member in the joined conference; reports the new stream id. */
    public void publish(EMStreamParam param, EMValueCallBack<String> callback) {
        String streamId = UUID.randomUUID().toString();
        synchronized (CONFERENCES) {
            EMConference current = JOINED.get(client.getCurrentUser());
            if (current == null) {
                EMClient.post(() -> callback.onError(EMError.CALL_CONFERENCE_STATE_ERROR, "not in a conference"));
                return;
            }
            current.streams.put(streamId, new EMConferenceStream(streamId, client.getCurrentUser(),
                    param.streamName, param.videoOff, param.audioOff));
        }
        EMClient.post(() -> callback.onSuccess(streamId));
    }

    public void unpublish(String streamId, EMValueCallBack<String> callback) {
        boolean removed;
        synchronized (CONFERENCES) {
            EMConference current = JOINED.get(client.getCurrentUser());
            EMConferenceStream stream = current == null ? null : current.streams.get(streamId);
            removed = stream != null && stream.getUsername().equals(client.getCurrentUser());
            if (removed) current.streams.remove(streamId);
        }
        if (removed) EMClient.post(() -> callback.onSuccess(streamId));
        else EMClient.post(() -> callback.onError(EMError.CALL_CONFERENCE_STATE_ERROR, "no such own stream"));
    }

    /** Shows the given stream of the joined conference in view. */
    public void subscribe(EMConferenceStream stream, EMCallSurfaceView view, EMValueCallBack<String> callback) {
        boolean known;
        synchronized (CONFERENCES) {
            EMConference current = JOINED.get(client.getCurrentUser());
            known = stream != null && current != null && current.streams.containsKey(stream.getStreamId());
            if (known) view.setStreamId(stream.getStreamId());
        }
        if (known) EMClient.post(() -> callback.onSuccess(stream.getStreamId()));
        else EMClient.post(() -> callback.onError(EMError.CALL_CONFERENCE_STATE_ERROR, "stream not in the joined conference"));
    }

    public void setLocalSurfaceView(EMCallSurfaceView view) {
        localSurfaceView = view;
    }

    public EMCallSurfaceView getLocalSurfaceView() {
        return localSurfaceView;
    }

    public <T> void exitConference(EMValueCallBack<T> callback) {
        boolean left = leave();
        if (left) EMClient.post(() -> callback.onSuccess(null));
        else EMClient.post(() -> callback.onError(EMError.CALL_CONFERENCE_STATE_ERROR, "not in a conference"));
    }

    /** Removes the signed-in member and its streams from the joined conference; the last one out closes it. */
    boolean leave() {
        synchronized (CONFERENCES) {
            String user = client.getCurrentUser();
            EMConference current = JOINED.remove(user);
            if (current == null) return false;
            current.members.remove(user);
            current.streams.values().removeIf(stream -> stream.getUsername().equals(user));
            if (current.members.isEmpty()) CONFERENCES.remove(current.getConferenceId());
            localSurfaceView = null;
            return true;
        }
    }
}
