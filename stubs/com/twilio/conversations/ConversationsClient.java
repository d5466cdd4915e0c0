/*
 * REPLACEMENT for the Twilio Conversations SDK's client (not served here), with the members the
 * app calls. A client is created from the access token that the backend issues (a JWT whose
 * payload carries grants.identity and exp), logs that identity in to the in-memory service
 * (ConversationsHub), and then synchronizes: its conversations are added and reach status ALL,
 * then the client reports COMPLETED. Every listener call comes on the main thread.
 */
package com.twilio.conversations;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConversationsClient {

    public enum SynchronizationStatus {STARTED, COMPLETED, FAILED}

    public enum ConnectionState {CONNECTING, CONNECTED, DISCONNECTED, DENIED}

    public enum LogLevel {VERBOSE, DEBUG, INFO, WARNING, ERROR, SILENT}

    /** Client settings; the service here needs none beyond the defaults. */
    public static class Properties {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            public Properties createProperties() {
                return new Properties();
            }
        }
    }

    /** A Firebase messaging token to which the service may push notifications for the user. */
    public static class FCMToken {
        public final String token;

        public FCMToken(String token) {
            this.token = token;
        }
    }

    /** Warns this long before the token's expiry, so a new one can be fetched in time. */
    static final long TOKEN_WARNING_MS = 3 * 60 * 1000L;
    static volatile LogLevel logLevel = LogLevel.WARNING;

    final String identity;
    final Context context;
    final ConversationsHub hub = ConversationsHub.get();
    final List<ConversationsClientListener> listeners = new CopyOnWriteArrayList<>();
    /** This client's object for each conversation it has seen, by sid. */
    final Map<String, Conversation> conversations = new HashMap<>();
    final Map<String, User> users = new HashMap<>();
    final Set<String> subscribed = new HashSet<>();
    String token;
    /** Bumped on each new token, so the expiry warnings of an older token do nothing. */
    int tokenGeneration;
    boolean shutdown;

    ConversationsClient(Context context, String identity) {
        this.context = context;
        this.identity = identity;
    }

    static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    /**
     * Logs in with the token: the listener gets the client, or an error when the token is not a
     * JWT with an identity (400) or has expired (401). Synchronization follows the success.
     */
    public static void create(Context context, String token, Properties properties, final CallbackListener<ConversationsClient> listener) {
        final String identity;
        final long expiresAt;
        try {
            JSONObject payload = payload(token);
            identity = payload.getJSONObject("grants").getString("identity");
            expiresAt = payload.getLong("exp") * 1000L;
        } catch (JSONException | RuntimeException e) {
            mainHandler().post(() -> listener.onError(new ErrorInfo(400, "Invalid access token")));
            return;
        }
        if (identity.isEmpty() || expiresAt <= System.currentTimeMillis()) {
            mainHandler().post(() -> listener.onError(new ErrorInfo(401, "Access token expired or without identity")));
            return;
        }
        final ConversationsClient client = new ConversationsClient(context, identity);
        client.setToken(token, expiresAt);
        client.hub.connect(client);
        ConversationsHub.log("client created for " + identity);
        mainHandler().post(() -> {
            listener.onSuccess(client);
            client.synchronize();
        });
    }

    /** The payload object of a JWT: its middle part, base64url-encoded JSON. */
    static JSONObject payload(String token) throws JSONException {
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            throw new JSONException("Not a JWT");
        }
        return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
    }

    /** Keeps the token and schedules its expiry warnings (onTokenAboutToExpire, onTokenExpired). */
    void setToken(String token, long expiresAt) {
        final int generation;
        synchronized (this) {
            this.token = token;
            generation = ++tokenGeneration;
        }
        long now = System.currentTimeMillis();
        mainHandler().postDelayed(() -> {
            if (isCurrent(generation)) {
                for (ConversationsClientListener l : listeners) l.onTokenAboutToExpire();
            }
        }, Math.max(0, expiresAt - TOKEN_WARNING_MS - now));
        mainHandler().postDelayed(() -> {
            if (isCurrent(generation)) {
                for (ConversationsClientListener l : listeners) l.onTokenExpired();
            }
        }, Math.max(0, expiresAt - now));
    }

    synchronized boolean isCurrent(int generation) {
        return !shutdown && generation == tokenGeneration;
    }

    /** Reports the connection and this identity's conversations, as the first login does. */
    void synchronize() {
        for (ConversationsClientListener l : listeners) l.onConnectionStateChange(ConnectionState.CONNECTED);
        for (ConversationsClientListener l : listeners) l.onClientSynchronization(SynchronizationStatus.STARTED);
        List<Conversation> mine = getMyConversations();
        for (Conversation conversation : mine) {
            for (ConversationsClientListener l : listeners) l.onConversationAdded(conversation);
        }
        for (Conversation conversation : mine) {
            conversation.markSynchronized();
        }
        for (ConversationsClientListener l : listeners) l.onClientSynchronization(SynchronizationStatus.COMPLETED);
    }

    public void addListener(ConversationsClientListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConversationsClientListener listener) {
        listeners.remove(listener);
    }

    /** Logs out: the user goes offline when this was its last client; no more events come. */
    public void shutdown() {
        synchronized (this) {
            shutdown = true;
        }
        hub.disconnect(this);
        ConversationsHub.log("client of " + identity + " shut down");
    }

    /** Replaces the token; it must be valid and for the same identity. */
    public void updateToken(String token, StatusListener listener) {
        try {
            JSONObject payload = payload(token);
            long expiresAt = payload.getLong("exp") * 1000L;
            if (!identity.equals(payload.getJSONObject("grants").getString("identity")) || expiresAt <= System.currentTimeMillis()) {
                fail(listener, new ErrorInfo(401, "Token expired or for another identity"));
                return;
            }
            setToken(token, expiresAt);
            succeed(listener);
        } catch (JSONException | RuntimeException e) {
            fail(listener, new ErrorInfo(400, "Invalid access token"));
        }
    }

    /** The conversations this user takes part in, oldest first. */
    public List<Conversation> getMyConversations() {
        List<Conversation> result = new ArrayList<>();
        for (ConversationsHub.ConversationRecord record : hub.conversationsOf(identity)) {
            result.add(view(record));
        }
        return result;
    }

    /** A conversation by sid or unique name; 404 when there is none, 403 when not taking part. */
    public void getConversation(String sidOrUniqueName, final CallbackListener<Conversation> listener) {
        final ConversationsHub.ConversationRecord record = sidOrUniqueName == null ? null : hub.find(sidOrUniqueName);
        if (record == null) {
            mainHandler().post(() -> listener.onError(new ErrorInfo(404, "Conversation not found")));
        } else if (!record.participants.containsKey(identity) && !identity.equals(record.createdBy)) {
            mainHandler().post(() -> listener.onError(new ErrorInfo(403, "Not a participant")));
        } else {
            mainHandler().post(() -> listener.onSuccess(view(record)));
        }
    }

    /** A new conversation created by this user, who is not yet a participant of it. */
    public void createConversation(String friendlyName, final CallbackListener<Conversation> listener) {
        final ConversationsHub.ConversationRecord record = hub.createConversation(null, friendlyName, identity);
        mainHandler().post(() -> listener.onSuccess(view(record)));
    }

    public User getMyUser() {
        return userView(hub.user(identity));
    }

    /** The user with that identity, which this client now follows (onUserSubscribed first). */
    public void getAndSubscribeUser(String identity, final CallbackListener<User> listener) {
        final User user = userView(hub.user(identity));
        final boolean added;
        synchronized (this) {
            added = subscribed.add(identity);
        }
        mainHandler().post(() -> {
            if (added) {
                for (ConversationsClientListener l : listeners) l.onUserSubscribed(user);
            }
            if (listener != null) {
                listener.onSuccess(user);
            }
        });
    }

    public void registerFCMToken(FCMToken token, StatusListener listener) {
        ConversationsHub.UserRecord user = hub.user(identity);
        synchronized (hub) {
            if (!user.fcmTokens.contains(token.token)) {
                user.fcmTokens.add(token.token);
            }
        }
        succeed(listener);
        mainHandler().post(() -> {
            for (ConversationsClientListener l : listeners) l.onNotificationSubscribed();
        });
    }

    public void unregisterFCMToken(FCMToken token, StatusListener listener) {
        ConversationsHub.UserRecord user = hub.user(identity);
        synchronized (hub) {
            user.fcmTokens.remove(token.token);
        }
        succeed(listener);
    }

    synchronized Conversation view(ConversationsHub.ConversationRecord record) {
        Conversation conversation = conversations.get(record.sid);
        if (conversation == null) {
            conversation = new Conversation(this, record);
            conversations.put(record.sid, conversation);
        }
        return conversation;
    }

    synchronized User userView(ConversationsHub.UserRecord record) {
        User user = users.get(record.identity);
        if (user == null) {
            user = new User(this, record);
            users.put(record.identity, user);
        }
        return user;
    }

    synchronized boolean follows(String identity) {
        return !shutdown && (identity.equals(this.identity) || subscribed.contains(identity));
    }

    static void succeed(StatusListener listener) {
        if (listener != null) {
            mainHandler().post(listener::onSuccess);
        }
    }

    static void fail(StatusListener listener, ErrorInfo error) {
        if (listener != null) {
            mainHandler().post(() -> listener.onError(error));
        }
    }

    // What the service hands on to this client, each delivered on the main thread.

    /** This user was added to the conversation: it is added here and synchronized. */
    void onJoined(ConversationsHub.ConversationRecord record) {
        final Conversation conversation = view(record);
        mainHandler().post(() -> {
            for (ConversationsClientListener l : listeners) l.onConversationAdded(conversation);
        });
        mainHandler().post(conversation::markSynchronized);
    }

    /** This user left, or the conversation was destroyed: it is gone from this client. */
    void onRemoved(ConversationsHub.ConversationRecord record) {
        final Conversation conversation = view(record);
        mainHandler().post(() -> {
            conversation.status = Conversation.SynchronizationStatus.NONE;
            for (ConversationsClientListener l : listeners) l.onConversationDeleted(conversation);
        });
    }

    void onParticipantAdded(ConversationsHub.ConversationRecord record, String identity) {
        final Conversation conversation = view(record);
        final Participant participant = new Participant(conversation, identity);
        mainHandler().post(() -> {
            for (ConversationListener l : conversation.listeners) l.onParticipantAdded(participant);
        });
    }

    void onParticipantRemoved(ConversationsHub.ConversationRecord record, String identity) {
        final Conversation conversation = view(record);
        final Participant participant = new Participant(conversation, identity);
        mainHandler().post(() -> {
            for (ConversationListener l : conversation.listeners) l.onParticipantDeleted(participant);
        });
    }

    void onMessageAdded(ConversationsHub.ConversationRecord record, ConversationsHub.MessageRecord message) {
        final Conversation conversation = view(record);
        final Message added = new Message(conversation, message);
        mainHandler().post(() -> {
            for (ConversationListener l : conversation.listeners) l.onMessageAdded(added);
            for (ConversationsClientListener l : listeners) l.onConversationUpdated(conversation, Conversation.UpdateReason.LAST_MESSAGE);
        });
    }

    void onReadHorizon(ConversationsHub.ConversationRecord record, String identity) {
        final Conversation conversation = view(record);
        final Participant participant = new Participant(conversation, identity);
        final boolean mine = identity.equals(this.identity);
        mainHandler().post(() -> {
            for (ConversationListener l : conversation.listeners) l.onParticipantUpdated(participant, Participant.UpdateReason.LAST_READ_MESSAGE_INDEX);
            if (mine) {
                for (ConversationsClientListener l : listeners) l.onConversationUpdated(conversation, Conversation.UpdateReason.LAST_READ_MESSAGE_INDEX);
            }
        });
    }

    void onTyping(ConversationsHub.ConversationRecord record, String identity, final boolean started) {
        final Conversation conversation = view(record);
        final Participant participant = new Participant(conversation, identity);
        mainHandler().post(() -> {
            for (ConversationListener l : conversation.listeners) {
                if (started) {
                    l.onTypingStarted(conversation, participant);
                } else {
                    l.onTypingEnded(conversation, participant);
                }
            }
        });
    }

    void onUserChanged(ConversationsHub.UserRecord record, final User.UpdateReason reason) {
        if (!follows(record.identity)) {
            return;
        }
        final User user = userView(record);
        mainHandler().post(() -> {
            for (ConversationsClientListener l : listeners) l.onUserUpdated(user, reason);
        });
    }
}
