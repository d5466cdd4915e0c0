/*
 * Parses the optional tlkit entry of a push message's data as JSON and maps its type string onto
 * MessageType. Instances come only from newInstance, which returns null when the entry is absent
 * or Gson yields null.
 */
package com.talvolia.push;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.GsonBuilder;

public class TLKitRemoteMessage {

    public enum MessageType {
        UNKNOWN,
        ONDUTY_EVENT
    }

    public static TLKitRemoteMessage newInstance(RemoteMessage remoteMessage) {
        final String tlkitMessage = remoteMessage.getData().get("tlkit");
        if (tlkitMessage == null) return null;
        TLKitRemoteMessage result = new GsonBuilder().create().fromJson(tlkitMessage, TLKitRemoteMessage.class);
        if (result == null) return null;

        // Only the exact string ONDUTY_EVENT maps to its constant. Any other type becomes UNKNOWN,
        // including the default empty string when the JSON omits type.
        switch (result.type) {
            case "ONDUTY_EVENT":
                result.typeInternal = MessageType.ONDUTY_EVENT;
                break;

            default:
                result.typeInternal = MessageType.UNKNOWN;
                break;
        }
        return result;
    }

    private String type = "";

    private MessageType typeInternal = MessageType.UNKNOWN;

    private TLKitRemoteMessage() {

    }

    public MessageType getType() {
        return typeInternal;
    }
}
