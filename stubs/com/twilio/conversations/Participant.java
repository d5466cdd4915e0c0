/*
 * REPLACEMENT for the Twilio Conversations SDK's Participant (not served here): a user's part in
 * a conversation of the in-memory service (ConversationsHub), read live from it.
 */
package com.twilio.conversations;

public class Participant {

    public enum UpdateReason {LAST_READ_MESSAGE_INDEX, ATTRIBUTES}

    final Conversation conversation;
    final String identity;

    Participant(Conversation conversation, String identity) {
        this.conversation = conversation;
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public Attributes getAttributes() {
        synchronized (conversation.client.hub) {
            ConversationsHub.ParticipantRecord record = conversation.record.participants.get(identity);
            return new Attributes(record == null ? "{}" : record.attributes);
        }
    }

    /** The index of the last message this participant has read; null until it first reads. */
    public Long getLastReadMessageIndex() {
        synchronized (conversation.client.hub) {
            ConversationsHub.ParticipantRecord record = conversation.record.participants.get(identity);
            return record == null ? null : record.lastReadIndex;
        }
    }

    public void getAndSubscribeUser(CallbackListener<User> listener) {
        conversation.client.getAndSubscribeUser(identity, listener);
    }
}
