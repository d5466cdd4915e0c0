/*
 * REPLACEMENT for the Twilio Conversations SDK's StatusListener (not served here): success or
 * failure of a call, on the main thread. onError defaults to StatusListenerDefaults.onError,
 * which logs the error.
 */
package com.twilio.conversations;

public interface StatusListener {
    void onSuccess();

    default void onError(ErrorInfo errorInfo) {
        StatusListenerDefaults.onError(this, errorInfo);
    }
}
