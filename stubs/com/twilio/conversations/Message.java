/*
 * REPLACEMENT for the Twilio Conversations SDK's Message (not served here): one message of a
 * conversation of the in-memory service (ConversationsHub) as a client sees it, with its text,
 * attributes and media, and the Options a message is sent with (made by Message.options()).
 */
package com.twilio.conversations;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class Message {

    public enum UpdateReason {BODY, ATTRIBUTES}

    /** New options for a message to send. */
    public static Options options() {
        return new Options();
    }

    /** What a message is sent with; each with... call returns the same options. */
    public static class Options {
        String body;
        Attributes attributes;
        InputStream media;
        String mediaType;
        String mediaFileName;
        ProgressListener progressListener;

        public Options withBody(String body) {
            this.body = body;
            return this;
        }

        public Options withAttributes(Attributes attributes) {
            this.attributes = attributes;
            return this;
        }

        public Options withMedia(InputStream media, String contentType) {
            this.media = media;
            this.mediaType = contentType;
            return this;
        }

        public Options withMediaFileName(String fileName) {
            this.mediaFileName = fileName;
            return this;
        }

        public Options withMediaProgressListener(ProgressListener listener) {
            this.progressListener = listener;
            return this;
        }
    }

    final Conversation conversation;
    final ConversationsHub.MessageRecord record;

    Message(Conversation conversation, ConversationsHub.MessageRecord record) {
        this.conversation = conversation;
        this.record = record;
    }

    public String getSid() {
        return record.sid;
    }

    public String getConversationSid() {
        return conversation.getSid();
    }

    public Conversation getConversation() {
        return conversation;
    }

    /** The author as a participant; null when the author takes no part in the conversation now. */
    public Participant getParticipant() {
        synchronized (conversation.client.hub) {
            if (record.author == null || !conversation.record.participants.containsKey(record.author)) {
                return null;
            }
        }
        return new Participant(conversation, record.author);
    }

    public String getMessageBody() {
        return record.body;
    }

    public Attributes getAttributes() {
        return new Attributes(record.attributes);
    }

    public Date getDateCreatedAsDate() {
        return record.dateCreated;
    }

    public long getMessageIndex() {
        return record.index;
    }

    public boolean hasMedia() {
        return record.mediaSid != null;
    }

    public String getMediaSid() {
        return record.mediaSid;
    }

    public String getMediaType() {
        return record.mediaType;
    }

    public String getMediaFileName() {
        return record.mediaFileName;
    }

    public long getMediaSize() {
        return record.media == null ? 0 : record.media.length;
    }

    /** A URL the media can be fetched from over HTTP; 404 when the message has none. */
    public void getMediaContentTemporaryUrl(final CallbackListener<String> listener) {
        if (!hasMedia()) {
            ConversationsClient.mainHandler().post(() -> listener.onError(new ErrorInfo(404, "Message has no media")));
            return;
        }
        try {
            final String url = conversation.client.hub.mediaUrl(record);
            ConversationsClient.mainHandler().post(() -> listener.onSuccess(url));
        } catch (IOException e) {
            ConversationsClient.mainHandler().post(() -> listener.onError(new ErrorInfo(500, "Media server: " + e.getMessage())));
        }
    }
}
