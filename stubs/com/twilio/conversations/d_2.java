/*
 * REPLACEMENT for a shrunk helper of the Twilio Conversations SDK (not served here): a() makes
 * the options of a new message.
 */
package com.twilio.conversations;

public final class d_2 {
    private d_2() {
    }

    public static Message.Options a() {
        return new Message.Options();
    }
}
