package com.talvolia.messaging.twilio;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the backend's Twilio authenticate call: a Conversations access token (a JWT whose
 * payload carries the expiry the chat service checks before reusing it).
 */
public class TwilioToken {

    @SerializedName("sessionToken") private String sessionToken;

    public String getSessionToken() {
        return sessionToken;
    }
}
