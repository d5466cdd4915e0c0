/*
 * Posts a notification when run. The builder is turned into a Notification only at that point, so
 * changes made to it before run takes effect are included. The notification is posted under the
 * captured id and replaces any shown notification with the same id.
 */
package com.talvolia.common;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationManager;

public final class NotificationPostRunnable implements Runnable {
    public final NotificationManager notificationManager;
    public final int notificationId;
    public final NotificationCompat.Builder notificationFactory;


    public NotificationPostRunnable(NotificationManager m,
                                    int id,
                                    NotificationCompat.Builder f) {
        this.notificationManager = m;
        this.notificationId = id;
        this.notificationFactory = f;
    }

    public final void run() {
        Notification notification = this.notificationFactory.build();
        this.notificationManager.notify(this.notificationId, notification);
    }
}
