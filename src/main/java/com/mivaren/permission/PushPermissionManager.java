/*
 * Reports whether the app's notifications are enabled, labelled "Notification", and reports not
 * granted once its context has been collected.
 */
package com.mivaren.permission;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class PushPermissionManager extends PermissionManager {

    public PushPermissionManager(Context context) {
        super(context);
    }

    @Override
    public boolean isGranted() {
        Context context = wContext.get();
        if (context == null) return false;

        NotificationManagerCompat ntfCheck = NotificationManagerCompat.from(context);
        return ntfCheck.areNotificationsEnabled();
    }

    @Override
    public String type() { return "Notification"; }
}
