package com.talvolia.messaging.twilio;

import com.google.gson.annotations.SerializedName;

/**
 * One chat contact of the backend's Twilio contacts call: the user's chat identity (the account's
 * consumer id).
 */
public class TwilioUser {

    @SerializedName("userId") private String userId;

    public String getUserId() {
        return userId;
    }
}
