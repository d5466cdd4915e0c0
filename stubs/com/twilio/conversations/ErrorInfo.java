/*
 * REPLACEMENT for the Twilio Conversations SDK's ErrorInfo (not served here): why a call failed,
 * with an HTTP-like code (ConversationsHub lists them).
 */
package com.twilio.conversations;

public class ErrorInfo {
    public final int code;
    public final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorInfo(" + code + ", " + message + ")";
    }
}
