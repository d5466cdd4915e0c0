/*
 * REPLACEMENT for the Twilio Conversations SDK's User (not served here): a user of the in-memory
 * service (ConversationsHub) with its friendly name, attributes and reachability. Changes reach
 * every client that follows the user (onUserUpdated).
 */
package com.twilio.conversations;

public class User {

    public enum UpdateReason {FRIENDLY_NAME, ATTRIBUTES, REACHABILITY_ONLINE, REACHABILITY_NOTIFIABLE}

    final ConversationsClient client;
    final ConversationsHub.UserRecord record;

    User(ConversationsClient client, ConversationsHub.UserRecord record) {
        this.client = client;
        this.record = record;
    }

    public String getIdentity() {
        return record.identity;
    }

    /** The name others see; "" until it is set. */
    public String getFriendlyName() {
        synchronized (client.hub) {
            return record.friendlyName;
        }
    }

    /** Online while at least one client of this user is connected. */
    public boolean isOnline() {
        synchronized (client.hub) {
            return record.connections > 0;
        }
    }

    public Attributes getAttributes() {
        synchronized (client.hub) {
            return new Attributes(record.attributes);
        }
    }

    /** Only the user itself may rename itself (403 otherwise). */
    public void setFriendlyName(String friendlyName, StatusListener listener) {
        if (!client.identity.equals(record.identity)) {
            ConversationsClient.fail(listener, new ErrorInfo(403, "Not this user"));
            return;
        }
        synchronized (client.hub) {
            record.friendlyName = friendlyName == null ? "" : friendlyName;
        }
        ConversationsClient.succeed(listener);
        client.hub.userChanged(record, UpdateReason.FRIENDLY_NAME);
    }

    public void setAttributes(Attributes attributes, StatusListener listener) {
        if (!client.identity.equals(record.identity)) {
            ConversationsClient.fail(listener, new ErrorInfo(403, "Not this user"));
            return;
        }
        synchronized (client.hub) {
            record.attributes = ConversationsHub.json(attributes);
        }
        ConversationsClient.succeed(listener);
        client.hub.userChanged(record, UpdateReason.ATTRIBUTES);
    }
}
