/*
 * REPLACEMENT for a shrunk helper of the Twilio Conversations SDK (not served here): the body of
 * CallbackListener's default onError, which the app also calls directly. It logs the error.
 */
package com.twilio.conversations;

import android.util.Log;

public final class CallbackListenerDefaults {
    private CallbackListenerDefaults() {
    }

    public static void onError(CallbackListener<?> listener, ErrorInfo errorInfo) {
        Log.w(ConversationsHub.TAG, listener.getClass().getName() + " failed: " + errorInfo);
    }
}
