package com.talvolia.messaging.ui.activity;

import android.content.Context;

import com.google.gson.JsonObject;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationsClient;
import com.twilio.conversations.Message;
import com.twilio.conversations.StatusListener;

import java.util.UUID;

import start.Accounts;
import start.Device;

/**
 * Another user of the chat, on another phone: an account on the backend stand-in whose chat
 * client logs in with the token that the backend issues, as the app's own client does.
 */
public final class Peer {
    public final String identity;
    public final String name;
    public ConversationsClient client;

    private Peer(String identity, String name) {
        this.identity = identity;
        this.name = name;
    }

    /** A new user with the given first name, signed in to the chat with their friendly name set. */
    public static Peer signUp(Context context, Device device, String firstName) {
        JsonObject account = Accounts.register(context, firstName.toLowerCase() + "-" + UUID.randomUUID() + "@example.com", "secret1");
        String token = Accounts.call(context, "POST", "v1/twilio/authenticate/user", account.get("token").getAsString(), new JsonObject())
                .get("sessionToken").getAsString();
        Peer peer = new Peer(account.get("id").getAsString(), firstName + " Ortega");
        ConversationsClient.create(context, token, ConversationsClient.Properties.newBuilder().createProperties(),
                result -> peer.client = result);
        device.waitFor("the peer's chat client", () -> peer.client != null);
        boolean[] named = new boolean[1];
        peer.client.getMyUser().setFriendlyName(peer.name, () -> named[0] = true);
        device.waitFor("the peer's name", () -> named[0]);
        return peer;
    }

    /** A conversation this user starts with the other identity, as the creator screen does. */
    public Conversation startWith(Device device, String other) {
        Conversation[] created = new Conversation[1];
        client.createConversation(null, conversation -> conversation.addParticipantByIdentity(identity, null,
                () -> conversation.addParticipantByIdentity(other, null, () -> created[0] = conversation)));
        device.waitFor("the peer's conversation", () -> created[0] != null);
        return created[0];
    }

    /** Sends a text message and waits for the service to take it. */
    public static void send(Device device, Conversation conversation, String text) {
        Message[] sent = new Message[1];
        conversation.sendMessage(com.twilio.conversations.Message.options().withBody(text), result -> sent[0] = result);
        device.waitFor("the peer's message", () -> sent[0] != null);
    }
}
