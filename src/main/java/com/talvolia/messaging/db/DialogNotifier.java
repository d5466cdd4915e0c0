/*
 * Loads one dialog's participants from the database, builds a text from them, and hands it, with
 * the context, notification and sound carried in the listener's request, to
 * TwilioNotificationReceiver to download the sound and show the notification.
 */
package com.talvolia.messaging.db;

import app.dialog.Dialog2;
import app.dialog.Participant2;
import app.service.MessagingDbCallback;

import com.talvolia.messaging.twilio.NotificationRequest;
import com.talvolia.messaging.twilio.TwilioNotificationReceiver;

import java.util.List;

public final class DialogNotifier implements Runnable {
    public final MessagingDB database;
    public final MessagingDB.NotificationListener listener;
    public final String dialogId;

    /**
     * Only stores its arguments; the query and both casts happen later, when run() executes.
     */
    public DialogNotifier(MessagingDB database, MessagingDB.NotificationListener listener, String dialogId) {
        this.database = database;
        this.listener = listener;
        this.dialogId = dialogId;
    }

    @Override
    public final void run() {
        List<Participant2> users = database.getDialogUserDao().getDialogUsers(dialogId);
        // The listener must be a MessagingDbCallback whose marker is a NotificationRequest;
        // otherwise these casts throw.
        MessagingDbCallback callback = (MessagingDbCallback) listener;
        String text = Dialog2.formatOwners(users);
        NotificationRequest request = (NotificationRequest) callback.marker;
        // The members' names title the notification of the message.
        TwilioNotificationReceiver.downloadSoundAndNotify(request.context, text, request.notification, request.sound);
    }
}
