/*
 * REPLACEMENT for a shrunk helper of the Twilio Conversations SDK (not served here): the static
 * entry points of ConversationsClient as the app calls them (a = create, c = setLogLevel).
 */
package com.twilio.conversations;

import android.content.Context;

public final class b_2 {
    private b_2() {
    }

    public static void a(Context context, String token, ConversationsClient.Properties properties, CallbackListener<ConversationsClient> listener) {
        ConversationsClient.create(context, token, properties, listener);
    }

    public static void c(ConversationsClient.LogLevel level) {
        ConversationsClient.setLogLevel(level);
    }
}
