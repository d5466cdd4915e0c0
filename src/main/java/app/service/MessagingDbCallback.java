/*
 * Notification listener for MessagingDB that holds only the ChatService.Marker it was built with.
 */
package app.service;

import com.talvolia.messaging.db.MessagingDB;

public final class MessagingDbCallback implements MessagingDB.NotificationListener {
    public final ChatService.Marker marker;

    public MessagingDbCallback(ChatService.Marker marker) {
        this.marker = marker;
    }
}
