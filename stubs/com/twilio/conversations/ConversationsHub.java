/*
 * REPLACEMENT for the Twilio Conversations service (the SDK com.twilio.conversations is not
 * served here, and its servers can't be reached). This class is the service side, kept in memory
 * for the whole process and shared by every ConversationsClient created in it: users with their
 * friendly names, attributes and reachability, conversations with their participants, read
 * horizons and notification levels, and the messages with their text, attributes and media.
 * Each change is handed on to every connected client it concerns, whose listeners are called on
 * the main thread, as the SDK calls them. Media bytes are served back over HTTP on loopback (the
 * JDK's HttpServer), because a message's media is fetched through a temporary URL.
 *
 * Error codes follow HTTP: 400 bad request, 401 bad or expired token, 403 not a participant,
 * 404 not found, 409 already a participant.
 */
package com.twilio.conversations;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ConversationsHub {
    static final String TAG = "ConversationsHub";
    /** How long a participant shows as typing after its last typing() call. */
    static final long TYPING_TIMEOUT_MS = 5000L;

    private static ConversationsHub instance;

    /** A user of the service: created at its first login or when someone names it. */
    static final class UserRecord {
        final String identity;
        String friendlyName = "";
        String attributes = "{}";
        /** Clients of this identity that are connected now; online while above zero. */
        int connections;
        final List<String> fcmTokens = new ArrayList<>();

        UserRecord(String identity) {
            this.identity = identity;
        }
    }

    static final class ParticipantRecord {
        final String sid = newSid("MB");
        final String identity;
        String attributes = "{}";
        /** Index of the last message the participant has read; null until it first reads. */
        Long lastReadIndex;
        Conversation.NotificationLevel notificationLevel = Conversation.NotificationLevel.DEFAULT;
        /** Ends the typing state when no typing() call comes in time; null when not typing. */
        Runnable typingEnd;

        ParticipantRecord(String identity) {
            this.identity = identity;
        }
    }

    static final class MessageRecord {
        final String sid = newSid("IM");
        long index;
        String author;
        String body;
        String attributes = "{}";
        final Date dateCreated = new Date();
        String mediaSid;
        String mediaType;
        String mediaFileName;
        byte[] media;
    }

    static final class ConversationRecord {
        final String sid = newSid("CH");
        String uniqueName = "";
        String friendlyName;
        String createdBy;
        final LinkedHashMap<String, ParticipantRecord> participants = new LinkedHashMap<>();
        final List<MessageRecord> messages = new ArrayList<>();
        long nextIndex;
        boolean destroyed;
    }

    final Map<String, UserRecord> users = new HashMap<>();
    final LinkedHashMap<String, ConversationRecord> conversations = new LinkedHashMap<>();
    final List<ConversationsClient> clients = new ArrayList<>();
    /** Reads and stores media uploads off the caller's thread. */
    final ExecutorService uploads = Executors.newSingleThreadExecutor();
    private final Map<String, MessageRecord> mediaBySid = new HashMap<>();
    private HttpServer mediaServer;

    static synchronized ConversationsHub get() {
        if (instance == null) {
            instance = new ConversationsHub();
        }
        return instance;
    }

    static String newSid(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    synchronized UserRecord user(String identity) {
        UserRecord user = users.get(identity);
        if (user == null) {
            user = new UserRecord(identity);
            users.put(identity, user);
        }
        return user;
    }

    /** The connected clients of the given identities (all of them when identities is null). */
    synchronized List<ConversationsClient> clientsOf(Iterable<String> identities) {
        List<ConversationsClient> result = new ArrayList<>();
        for (ConversationsClient client : clients) {
            if (identities == null) {
                result.add(client);
                continue;
            }
            for (String identity : identities) {
                if (identity.equals(client.identity)) {
                    result.add(client);
                    break;
                }
            }
        }
        return result;
    }

    /** A connected client's login: its user comes online for everyone subscribed to it. */
    void connect(ConversationsClient client) {
        UserRecord user;
        boolean cameOnline;
        synchronized (this) {
            clients.add(client);
            user = user(client.identity);
            cameOnline = user.connections++ == 0;
        }
        if (cameOnline) {
            userChanged(user, User.UpdateReason.REACHABILITY_ONLINE);
        }
    }

    void disconnect(ConversationsClient client) {
        UserRecord user;
        boolean wentOffline;
        synchronized (this) {
            if (!clients.remove(client)) {
                return;
            }
            user = user(client.identity);
            wentOffline = --user.connections == 0;
        }
        if (wentOffline) {
            userChanged(user, User.UpdateReason.REACHABILITY_ONLINE);
        }
    }

    /** Tells every client subscribed to the user (and the user's own clients) about a change. */
    void userChanged(UserRecord user, User.UpdateReason reason) {
        for (ConversationsClient client : clientsOf(null)) {
            client.onUserChanged(user, reason);
        }
    }

    synchronized ConversationRecord find(String sidOrUniqueName) {
        ConversationRecord record = conversations.get(sidOrUniqueName);
        if (record != null) {
            return record;
        }
        for (ConversationRecord candidate : conversations.values()) {
            if (!candidate.uniqueName.isEmpty() && candidate.uniqueName.equals(sidOrUniqueName)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * A new conversation with no participants yet, as the service creates it for createdBy (a
     * client, or the office that opens announcement channels). uniqueName may be null.
     */
    synchronized ConversationRecord createConversation(String uniqueName, String friendlyName, String createdBy) {
        ConversationRecord record = new ConversationRecord();
        record.uniqueName = uniqueName == null ? "" : uniqueName;
        record.friendlyName = friendlyName;
        record.createdBy = createdBy;
        conversations.put(record.sid, record);
        return record;
    }

    /** The conversations the identity takes part in, oldest first. */
    synchronized List<ConversationRecord> conversationsOf(String identity) {
        List<ConversationRecord> result = new ArrayList<>();
        for (ConversationRecord record : conversations.values()) {
            if (record.participants.containsKey(identity)) {
                result.add(record);
            }
        }
        return result;
    }

    /** Adds the identity; null when it already takes part (or the conversation is gone). */
    ParticipantRecord addParticipant(ConversationRecord record, String identity, String attributes) {
        ParticipantRecord participant;
        List<String> members;
        synchronized (this) {
            if (record.destroyed || record.participants.containsKey(identity)) {
                return null;
            }
            user(identity);
            members = new ArrayList<>(record.participants.keySet());
            participant = new ParticipantRecord(identity);
            if (attributes != null) {
                participant.attributes = attributes;
            }
            record.participants.put(identity, participant);
        }
        // The newcomer's clients get the conversation; those already in it get the participant.
        for (ConversationsClient client : clientsOf(java.util.Collections.singletonList(identity))) {
            client.onJoined(record);
        }
        for (ConversationsClient client : clientsOf(members)) {
            client.onParticipantAdded(record, identity);
        }
        return participant;
    }

    /** Removes the identity; false when it does not take part. */
    boolean removeParticipant(ConversationRecord record, String identity) {
        List<String> others;
        synchronized (this) {
            ParticipantRecord removed = record.participants.remove(identity);
            if (removed == null) {
                return false;
            }
            others = new ArrayList<>(record.participants.keySet());
        }
        for (ConversationsClient client : clientsOf(java.util.Collections.singletonList(identity))) {
            client.onRemoved(record);
        }
        for (ConversationsClient client : clientsOf(others)) {
            client.onParticipantRemoved(record, identity);
        }
        return true;
    }

    void destroy(ConversationRecord record) {
        List<String> members;
        synchronized (this) {
            record.destroyed = true;
            conversations.remove(record.sid);
            members = new ArrayList<>(record.participants.keySet());
            record.participants.clear();
        }
        for (ConversationsClient client : clientsOf(members)) {
            client.onRemoved(record);
        }
    }

    /** Stores a message from author and delivers it to every participant's clients. */
    MessageRecord addMessage(ConversationRecord record, String author, Message.Options options, byte[] media) {
        MessageRecord message = new MessageRecord();
        List<String> members;
        synchronized (this) {
            message.index = record.nextIndex++;
            message.author = author;
            message.body = options.body;
            if (options.attributes != null) {
                message.attributes = options.attributes.toString();
            }
            if (media != null) {
                message.mediaSid = newSid("ME");
                message.mediaType = options.mediaType;
                message.mediaFileName = options.mediaFileName;
                message.media = media;
                mediaBySid.put(message.mediaSid, message);
            }
            record.messages.add(message);
            members = new ArrayList<>(record.participants.keySet());
        }
        for (ConversationsClient client : clientsOf(members)) {
            client.onMessageAdded(record, message);
        }
        return message;
    }

    /** Moves the participant's read horizon to the last message; the new unread count (0). */
    long readAll(ConversationRecord record, String identity) {
        List<String> members;
        synchronized (this) {
            ParticipantRecord participant = record.participants.get(identity);
            if (participant == null) {
                return -1;
            }
            if (!record.messages.isEmpty()) {
                participant.lastReadIndex = record.messages.get(record.messages.size() - 1).index;
            }
            members = new ArrayList<>(record.participants.keySet());
        }
        for (ConversationsClient client : clientsOf(members)) {
            client.onReadHorizon(record, identity);
        }
        return 0;
    }

    /** Messages after the participant's read horizon that others wrote; null before it reads. */
    synchronized Long unreadCount(ConversationRecord record, String identity) {
        ParticipantRecord participant = record.participants.get(identity);
        if (participant == null || participant.lastReadIndex == null) {
            return null;
        }
        long count = 0;
        for (MessageRecord message : record.messages) {
            if (message.index > participant.lastReadIndex && !identity.equals(message.author)) {
                count++;
            }
        }
        return count;
    }

    /** The identity's typing state: started now, ended TYPING_TIMEOUT_MS after its last call. */
    void typing(final ConversationRecord record, final String identity) {
        final ParticipantRecord participant;
        final boolean started;
        List<ConversationsClient> others;
        synchronized (this) {
            participant = record.participants.get(identity);
            if (participant == null) {
                return;
            }
            started = participant.typingEnd == null;
            List<String> members = new ArrayList<>(record.participants.keySet());
            members.remove(identity);
            others = clientsOf(members);
        }
        // A later typing() replaces the pending end, and the replaced one does nothing when it runs.
        Runnable end = new Runnable() {
            @Override
            public void run() {
                List<String> members;
                synchronized (ConversationsHub.this) {
                    if (participant.typingEnd != this) {
                        return;
                    }
                    participant.typingEnd = null;
                    members = new ArrayList<>(record.participants.keySet());
                    members.remove(identity);
                }
                for (ConversationsClient client : clientsOf(members)) {
                    client.onTyping(record, identity, false);
                }
            }
        };
        synchronized (this) {
            participant.typingEnd = end;
        }
        ConversationsClient.mainHandler().postDelayed(end, TYPING_TIMEOUT_MS);
        if (started) {
            for (ConversationsClient client : others) {
                client.onTyping(record, identity, true);
            }
        }
    }

    /** Reads an upload whole (reporting its progress) on the upload thread. */
    static byte[] readAll(InputStream stream, ProgressListener listener) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int n;
        try (InputStream in = stream) {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (listener != null) {
                    final long done = out.size();
                    ConversationsClient.mainHandler().post(() -> listener.onProgress(done));
                }
            }
        }
        return out.toByteArray();
    }

    /** A URL the media can be fetched from, on the loopback media server. */
    synchronized String mediaUrl(MessageRecord message) throws IOException {
        if (mediaServer == null) {
            mediaServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            mediaServer.createContext("/media/", exchange -> {
                String mediaSid = exchange.getRequestURI().getPath().substring("/media/".length());
                MessageRecord found;
                synchronized (ConversationsHub.this) {
                    found = mediaBySid.get(mediaSid);
                }
                if (found == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().add("Content-Type", String.valueOf(found.mediaType));
                exchange.sendResponseHeaders(200, found.media.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(found.media);
                }
            });
            mediaServer.setExecutor(Executors.newCachedThreadPool());
            mediaServer.start();
        }
        return "http://127.0.0.1:" + mediaServer.getAddress().getPort() + "/media/" + message.mediaSid;
    }

    /** JSON text of attributes, or "{}" when they are not valid JSON. */
    static String json(Attributes attributes) {
        if (attributes == null) {
            return "{}";
        }
        JSONObject object = attributes.getJSONObject();
        return object == null ? "{}" : object.toString();
    }

    static void log(String message) {
        if (ConversationsClient.logLevel.ordinal() <= ConversationsClient.LogLevel.INFO.ordinal()) {
            Log.i(TAG, message);
        }
    }
}
