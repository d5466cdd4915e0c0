package com.twilio.conversations;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat service's side, as its console shows it: the fleet's office opens a driver's
 * announcement channel (the conversation "<identity>:announcementChannel", with the driver as its
 * one participant) and posts to it as no participant; and each user has the push tokens of the
 * phones that the service notifies.
 */
public final class ChatServer {
    private ChatServer() {
    }

    /** The office posts an announcement to the driver's channel, opening the channel first if needed. */
    public static void announce(String identity, String text) {
        ConversationsHub hub = ConversationsHub.get();
        String name = identity + ":announcementChannel";
        ConversationsHub.ConversationRecord channel = hub.find(name);
        if (channel == null) {
            channel = hub.createConversation(name, "News & Alerts", "office");
            hub.addParticipant(channel, identity, null);
        }
        hub.addMessage(channel, "office", new Message.Options().withBody(text), null);
    }

    /** The push tokens registered for the user. */
    public static List<String> pushTokensOf(String identity) {
        ConversationsHub hub = ConversationsHub.get();
        synchronized (hub) {
            return new ArrayList<>(hub.user(identity).fcmTokens);
        }
    }
}
