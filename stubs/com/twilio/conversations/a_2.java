/*
 * REPLACEMENT for a shrunk helper of the Twilio Conversations SDK (not served here): the body of
 * CallbackListener's default onError, which the app also calls directly. It logs the error.
 */
package com.twilio.conversations;

import android.util.Log;

public final class a_2 {
    private a_2() {
    }

    public static void a(CallbackListener<?> listener, ErrorInfo errorInfo) {
        Log.w(ConversationsHub.TAG, listener.getClass().getName() + " failed: " + errorInfo);
    }
}
