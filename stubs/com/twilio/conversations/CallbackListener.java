/*
 * REPLACEMENT for the Twilio Conversations SDK's CallbackListener (not served here): the result
 * of a call, on the main thread. onError defaults to CallbackListenerDefaults.onError, which
 * logs the error.
 */
package com.twilio.conversations;

public interface CallbackListener<T> {
    void onSuccess(T result);

    default void onError(ErrorInfo errorInfo) {
        CallbackListenerDefaults.onError(this, errorInfo);
    }
}
