/*
 * REPLACEMENT for the Twilio Conversations SDK's Conversation (not served here): one client's
 * handle on a conversation of the in-memory service (ConversationsHub), with the members the app
 * calls. Its listeners hear the messages, participants, read horizons and typing of that
 * conversation. Results come to the given listeners on the main thread; acting on a conversation
 * one does not take part in fails with 403.
 */
package com.twilio.conversations;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Conversation {

    public enum SynchronizationStatus {NONE, FAILED, ALL}

    public enum NotificationLevel {DEFAULT, MUTED}

    public enum UpdateReason {LAST_MESSAGE, LAST_READ_MESSAGE_INDEX, FRIENDLY_NAME, NOTIFICATION_LEVEL, UNIQUE_NAME, ATTRIBUTES, STATUS}

    final ConversationsClient client;
    final ConversationsHub.ConversationRecord record;
    final List<ConversationListener> listeners = new CopyOnWriteArrayList<>();
    volatile SynchronizationStatus status = SynchronizationStatus.NONE;

    Conversation(ConversationsClient client, ConversationsHub.ConversationRecord record) {
        this.client = client;
        this.record = record;
    }

    public String getSid() {
        return record.sid;
    }

    /** The unique name, "" when it has none. */
    public String getUniqueName() {
        return record.uniqueName;
    }

    public String getFriendlyName() {
        return record.friendlyName;
    }

    public String getCreatedBy() {
        return record.createdBy;
    }

    public SynchronizationStatus getSynchronizationStatus() {
        return status;
    }

    /** The conversation is fully loaded on this client: its listeners are told so. */
    void markSynchronized() {
        status = SynchronizationStatus.ALL;
        for (ConversationListener l : listeners) l.onSynchronizationChanged(this);
    }

    public void addListener(ConversationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConversationListener listener) {
        listeners.remove(listener);
    }

    boolean isMember() {
        synchronized (client.hub) {
            return record.participants.containsKey(client.identity);
        }
    }

    public List<Participant> getParticipantsList() {
        List<Participant> result = new ArrayList<>();
        synchronized (client.hub) {
            for (String identity : record.participants.keySet()) {
                result.add(new Participant(this, identity));
            }
        }
        return result;
    }

    /**
     * Adds a participant, who gets this conversation on its clients. Only its creator and its
     * participants may add; adding someone twice fails with 409.
     */
    public void addParticipantByIdentity(String identity, Attributes attributes, StatusListener listener) {
        if (!isMember() && !client.identity.equals(record.createdBy)) {
            ConversationsClient.fail(listener, new ErrorInfo(403, "Not a participant"));
        } else if (identity == null || identity.isEmpty()) {
            ConversationsClient.fail(listener, new ErrorInfo(400, "No identity"));
        } else if (client.hub.addParticipant(record, identity, attributes == null ? null : ConversationsHub.json(attributes)) == null) {
            ConversationsClient.fail(listener, new ErrorInfo(409, "Already a participant, or the conversation is gone"));
        } else {
            ConversationsClient.succeed(listener);
        }
    }

    /** Whether this user is notified of the conversation's messages. */
    public void setNotificationLevel(NotificationLevel level, StatusListener listener) {
        synchronized (client.hub) {
            ConversationsHub.ParticipantRecord me = record.participants.get(client.identity);
            if (me == null) {
                ConversationsClient.fail(listener, new ErrorInfo(403, "Not a participant"));
                return;
            }
            me.notificationLevel = level;
        }
        ConversationsClient.succeed(listener);
    }

    /** This user leaves: the conversation is deleted from its clients, the others see it go. */
    public void leave(StatusListener listener) {
        if (client.hub.removeParticipant(record, client.identity)) {
            ConversationsClient.succeed(listener);
        } else {
            ConversationsClient.fail(listener, new ErrorInfo(403, "Not a participant"));
        }
    }

    /** Deletes the conversation for everyone; its creator or a participant may. */
    public void destroy(StatusListener listener) {
        if (record.destroyed || (!isMember() && !client.identity.equals(record.createdBy))) {
            ConversationsClient.fail(listener, new ErrorInfo(403, "Not allowed to destroy"));
            return;
        }
        client.hub.destroy(record);
        ConversationsClient.succeed(listener);
    }

    public void getMessagesCount(final CallbackListener<Long> listener) {
        if (!isMember()) {
            ConversationsClient.mainHandler().post(() -> listener.onError(new ErrorInfo(403, "Not a participant")));
            return;
        }
        final long count;
        synchronized (client.hub) {
            count = record.messages.size();
        }
        ConversationsClient.mainHandler().post(() -> listener.onSuccess(count));
    }

    /** Messages others wrote after this user's read horizon; null while it has none. */
    public void getUnreadMessagesCount(final CallbackListener<Long> listener) {
        if (!isMember()) {
            ConversationsClient.mainHandler().post(() -> listener.onError(new ErrorInfo(403, "Not a participant")));
            return;
        }
        final Long count = client.hub.unreadCount(record, client.identity);
        ConversationsClient.mainHandler().post(() -> listener.onSuccess(count));
    }

    /** Moves this user's read horizon to the last message; the listener gets the unread count. */
    public void setAllMessagesRead(final CallbackListener<Long> listener) {
        final long unread = client.hub.readAll(record, client.identity);
        ConversationsClient.mainHandler().post(() -> {
            if (unread < 0) {
                listener.onError(new ErrorInfo(403, "Not a participant"));
            } else {
                listener.onSuccess(unread);
            }
        });
    }

    /** The last count messages, oldest first. */
    public void getLastMessages(int count, CallbackListener<? super List<Message>> listener) {
        messages(Long.MAX_VALUE, count, listener);
    }

    /** At most count messages with an index below the given one, oldest first. */
    public void getMessagesBefore(long index, int count, CallbackListener<? super List<Message>> listener) {
        messages(index, count, listener);
    }

    /** The message with that index; 404 when there is none. */
    public void getMessageByIndex(long index, final CallbackListener<Message> listener) {
        if (!isMember()) {
            ConversationsClient.mainHandler().post(() -> listener.onError(new ErrorInfo(403, "Not a participant")));
            return;
        }
        Message found = null;
        synchronized (client.hub) {
            for (ConversationsHub.MessageRecord message : record.messages) {
                if (message.index == index) {
                    found = new Message(this, message);
                }
            }
        }
        final Message result = found;
        ConversationsClient.mainHandler().post(() -> {
            if (result == null) {
                listener.onError(new ErrorInfo(404, "No message with index " + index));
            } else {
                listener.onSuccess(result);
            }
        });
    }

    private void messages(long before, int count, final CallbackListener<? super List<Message>> listener) {
        if (!isMember()) {
            ConversationsClient.mainHandler().post(() -> listener.onError(new ErrorInfo(403, "Not a participant")));
            return;
        }
        final List<Message> result = new ArrayList<>();
        synchronized (client.hub) {
            for (ConversationsHub.MessageRecord message : record.messages) {
                if (message.index < before) {
                    result.add(new Message(this, message));
                }
            }
        }
        final List<Message> page = new ArrayList<>(result.subList(Math.max(0, result.size() - count), result.size()));
        ConversationsClient.mainHandler().post(() -> listener.onSuccess(page));
    }

    /**
     * Sends a message from this user to every participant. With media, the stream is read on
     * the upload thread (the options' progress listener hears it) before the message is added.
     */
    public void sendMessage(final Message.Options options, final CallbackListener<Message> listener) {
        if (!isMember()) {
            ConversationsClient.mainHandler().post(() -> listener.onError(new ErrorInfo(403, "Not a participant")));
            return;
        }
        if (options.media == null) {
            ConversationsHub.MessageRecord message = client.hub.addMessage(record, client.identity, options, null);
            final Message sent = new Message(this, message);
            ConversationsClient.mainHandler().post(() -> listener.onSuccess(sent));
            return;
        }
        final ProgressListener progress = options.progressListener;
        if (progress != null) {
            ConversationsClient.mainHandler().post(progress::onStarted);
        }
        client.hub.uploads.execute(() -> {
            try {
                byte[] media = ConversationsHub.readAll(options.media, progress);
                ConversationsHub.MessageRecord message = client.hub.addMessage(record, client.identity, options, media);
                final Message sent = new Message(this, message);
                ConversationsClient.mainHandler().post(() -> {
                    if (progress != null) {
                        progress.onCompleted(message.mediaSid);
                    }
                    listener.onSuccess(sent);
                });
            } catch (Exception e) {
                ConversationsClient.mainHandler().post(() -> listener.onError(new ErrorInfo(400, "Media upload failed: " + e.getMessage())));
            }
        });
    }

    /** This user is typing: the others hear it started, and ended 5 s after the last call. */
    public void typing() {
        client.hub.typing(record, client.identity);
    }
}
